/*
 * Holds one contact and converts it between the server's JSON form and vCard 3.0 text. The JSON
 * constructor fills the property objects, the repeated-property vectors and the personal fields,
 * deriving animal sign and zodiac from the birthday when the JSON leaves them empty. toJsonObject
 * writes the contact fields back under matching keys, and toJson adds id, formatted_name and signs
 * recomputed from the birthday. toVcard emits a subset of the data as lines ended by lineBreak and
 * encoded with RecordStoreManager's encoding name.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class VCard
{
    /**
     * Appended after every vCard line. The JSON constructor sets it to "\r\n", while the no-arg
     * constructor leaves it null, which StringBuffer would append as the text "null", so set it
     * before calling toVcard.
     */
    public String lineBreak;
	/**
	 * Parsed from the JSON string "id" with Integer.parseInt, so a non-numeric value makes the
	 * constructor throw NumberFormatException.
	 */
	public int id;
	public FormattedName formattedName;
	public StructuredName structuredName;	
	public NicknameField nickname;
	public VCardBirthday birthday;
	public VCardOrg organization;	
	public TitleTextItem title;
	public NoteItem note;
	/**
	 * Taken from modified_at and always written back by toJsonObject.
	 */
	public int modifiedAt;
	
	public VCardAbDate abdate;
	public PhotoProperty photo;
	public VCardVersion version;
	
	/**
	 * These vectors start empty. toVcard writes only addresses, phones and emails; toJsonObject
	 * writes emails, tels, addresses, urls and ims; events and relations are filled by the JSON
	 * constructor but written by neither.
	 */
	public Vector addresses = new Vector();
	public Vector urls = new Vector();
	public Vector phones = new Vector();
	public Vector emails = new Vector();
	
	public Vector relations = new Vector();
	public Vector events = new Vector();
	public Vector extras = new Vector();
    public Vector ims = new Vector();
	
    /**
     * An empty string means no phone is preferred; toJsonObject matches it against each phone's
     * number.
     */
    public String preferredPhone = "";

	public int phoneId;
	
    /**
     * Leaves lineBreak and every single-valued property null; only the vectors and preferredPhone
     * get initial values.
     */
    public VCard() {}
    
    public final byte[] toVcard() {
        try {
            StringBuffer buff = new StringBuffer();
            buff.append("BEGIN:VCARD");buff.append(lineBreak);
            // The version line is always 3.0, whatever the version field holds.
            buff.append("VERSION:");buff.append("3.0");buff.append(lineBreak);
            
            // Each optional property is written only when non-null, and the order of these checks
            // is the line order of the output.
            if (title != null) {buff.append(title.toVCardString());buff.append(lineBreak);}
            if (nickname != null) {buff.append(nickname.toVCardString());buff.append(lineBreak);}
            if (organization != null) {buff.append(organization.toVCardString());buff.append(lineBreak);}
            if (note != null) {buff.append(note.toVCardString());buff.append(lineBreak);}
            
            // A birthday whose vCard text is empty is skipped. When
            // AppConfig.adapterTbirthdayContainChars is set, "T160000" is appended directly to
            // that text, before the line break.
            if (birthday != null && birthday.toVCardString().length()!=0) {
                buff.append(birthday.toVCardString());
                if (AppConfig.adapterTbirthdayContainChars) buff.append("T160000");
                buff.append(lineBreak);
            }

            if (formattedName != null) {
                System.out.println(new StringBuffer().append("fn：").append(formattedName.toVCardString()).toString());
                buff.append(formattedName.toVCardString());buff.append(lineBreak);
            }
            if (structuredName != null) {buff.append(structuredName.toVCardString());buff.append(lineBreak);}
            
            if (addresses != null) {
                for (int i=0; i<addresses.size(); i++) {
                    buff.append(((AddressProperty)addresses.elementAt(i)).toVCardString());buff.append(lineBreak);
                    // Without AppConfig.adapterMoreAdrSupport the loop stops after its first pass,
                    // so only the first address is written.
                    if (!AppConfig.adapterMoreAdrSupport) break;
                }
            }
            
            if (phones != null) {
                // Two passes put every phone of type code 5 first and the rest after, each group
                // keeping its vector order: phones A(2), B(5), C(5) come out as B, C, A.
                for (int i = 0; i < phones.size(); i++) {
                    VCardTelephone phone = (VCardTelephone) phones.elementAt(i);
                    if (phone.getTypeCode() == 5) {
                        buff.append(phone.toVCardString());
                        buff.append(lineBreak);
                    }
                }
                for (int i = 0; i < phones.size(); i++) {
                    VCardTelephone phone = (VCardTelephone) phones.elementAt(i);
                    if (phone.getTypeCode() != 5) {
                        buff.append(phone.toVCardString());
                        buff.append(lineBreak);
                    }
                }
            }
            if (emails != null) {
                for (int i = 0; i < emails.size(); i++) {
                    buff.append(((Email)emails.elementAt(i)).toVCardString());buff.append(lineBreak);
                }
            }
            
            buff.append("END:VCARD");buff.append(lineBreak);
            // If RecordStoreManager's encoding name is unsupported, the trace is printed and the
            // method returns null instead of bytes.
            return buff.toString().getBytes(RecordStoreManager.getEncodingName());
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Parses one contact from JSON. Each setter used here pairs with a getter in toJsonObject, for
	 * example country with setCountry/getCountry, so a round trip keeps every value under the
	 * same key. Changing either side alone moves values between keys.
	 */
	public VCard(String data, boolean favorite_flag) throws DataTransferException {
		// A parse failure leaves the constructor as an exception, so the caller never receives a
		// partly filled card.
		JsonObject object = new JsonObject(data);
        // Only this constructor sets the CRLF line break that toVcard relies on.
        lineBreak = "\r\n";
        this.id = Integer.parseInt(object.getString("id"));
        String tmp = object.getString("formatted_name");
        this.formattedName = new FormattedName();
        // Free-text properties are filled through unescape, while names, birthday and organization
        // use plain setters.
        this.formattedName.unescape(tmp);
        tmp = object.getString("family_name");
        this.structuredName = new StructuredName();
        this.structuredName.setFamilyName(tmp);
        tmp = object.getString("given_name");
        this.structuredName.setGivenName(tmp);
        tmp = object.getString("prefix");
        this.structuredName.setPrefix(tmp);
        tmp = object.getString("suffix");
        this.structuredName.setSuffix(tmp);
        tmp = object.getString("phonetic");

        tmp = object.getString("nickname");
        this.nickname = new NicknameField();
        this.nickname.unescape(tmp);
        
        tmp = object.getString("birthday");
        // Every single-valued property is created even when its key is empty, so toVcard and
        // toJsonObject find them non-null on any card built here.
        this.birthday = new VCardBirthday();
        this.birthday.setBirthday(tmp);

        tmp = object.getString("organization");
        this.organization = new VCardOrg();
        this.organization.setOrganization(tmp);
        tmp = object.getString("department");
        this.organization.setUnit(tmp);

        tmp = object.getString("title");
        this.title = new TitleTextItem();
        this.title.unescape(tmp);
        tmp = object.getString("note");
        this.note = new NoteItem();
        this.note.unescape(tmp);
        this.modifiedAt = object.getInt("modified_at");
        
        JsonArray ja = object.getJsonArray("emails");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                JsonObject jsonObj = new JsonObject(ja.get(i));
                String tmpType = jsonObj.optString("type");
                String value = jsonObj.optString("value");
                Email email = new Email();
                email.setAddress(value);
                email.parseTypes(tmpType);
                this.emails.addElement(email);
            }
        }
        
        // telCount stays 0 when there is no tels array; otherwise it equals the number of phones
        // after parsing.
        this.telCount = 0;
        ja = object.getJsonArray("tels");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                JsonObject jsonObj = new JsonObject(ja.get(i));
                String tmpType = jsonObj.optString("type");
                String value = jsonObj.optString("value");
                VCardTelephone phone = new VCardTelephone();
                phone.setNumber(value);
                phone.parseTypes(tmpType);
                phone.isPreferred = jsonObj.getBoolean("pref");
                this.phones.addElement(phone);
                // Each entry with pref true overwrites preferredPhone, so with two preferred
                // numbers the later one wins: tels [a pref, b pref] leaves "b".
                if (jsonObj.getBoolean("pref"))
                    this.preferredPhone = value;
            }
            this.telCount = this.phones.size();
        }
        
        ja = object.getJsonArray("addresses");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                AddressProperty addressProperty = new AddressProperty();
                JsonObject jsonObj = new JsonObject(ja.get(i));
                // The type label is parsed before the address parts are set; toJsonObject writes
                // it back through getLabel.
                addressProperty.parseTypes(jsonObj.optString("type"));
                addressProperty.setCountry(jsonObj.optString("country"));
                addressProperty.setRegion(jsonObj.optString("region"));
                addressProperty.setCity(jsonObj.optString("city"));
                addressProperty.setStreet(jsonObj.optString("street"));
                addressProperty.setPostalCode(jsonObj.optString("postal"));
                this.addresses.addElement(addressProperty);
            }
        }
        ja = object.getJsonArray("urls");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                Url url = new Url();
                JsonObject jsonObj = new JsonObject(ja.get(i));
                url.parseTypes(jsonObj.optString("type"));
                url.unescape(jsonObj.optString("value"));
                this.urls.addElement(url);
            }
        }
        ja = object.getJsonArray("ims");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                JsonObject jsonObj = new JsonObject(ja.get(i));
                ImType imType = new ImType();
                // IM entries carry their type under the protocol key, not under type.
                imType.parseTypeName(jsonObj.optString("protocol"));
                imType.setNumber(jsonObj.optString("value"));
                this.ims.addElement(imType);
            }
        }
        ja = object.getJsonArray("events");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                JsonObject jsonObj = new JsonObject(ja.get(i));
                String tmpType = jsonObj.optString("type");
                String value = jsonObj.optString("value");
                VCardAbDate date = new VCardAbDate();
                date.setDate(value);
                date.parseTypes(tmpType);
                this.events.addElement(date);
            }
        }
        ja = object.getJsonArray("relations");
        if (ja != null) {
            for (int i=0;i<ja.size();i++) {
                JsonObject jsonObj = new JsonObject(ja.get(i));
                String tmpType = jsonObj.optString("type");
                String value = jsonObj.optString("value");
                RelatedName name = new RelatedName();
                name.setName(value);
                name.parseTypes(tmpType);
                this.relations.addElement(name);
            }
        }
        // Personal fields follow; they are read here, but toJsonObject does not write them back.
        this.userId = object.getInt("user_id");
        object.getString("name");
        this.userStatus = object.getInt("user_status");
        this.userLink = object.getInt("user_link");
        this.gender = object.getInt("gender");
        this.residence = object.getString("residence");
        this.lunarBirthday = object.getString("lunar_bday");
        this.isLunar = object.getBoolean("is_lunar");
        this.animalSign = object.getString("animal_sign");
        // Only an empty or missing animal_sign is derived, and only after validateDate passes. The
        // substrings read fixed positions, so "1990-05-21" gives year 1990, month 5 and day 21.
        if (this.animalSign == null || this.animalSign.length() == 0) {
            if (this.birthday != null && CommonUtils.validateDate(this.birthday.getBirthday(), false)) {
                this.animalSign = CommonUtils.getChineseZodiac(
                        Integer.parseInt(this.birthday.getBirthday().substring(0, 4)), 
                        Integer.parseInt(this.birthday.getBirthday().substring(5, 7)), 
                        Integer.parseInt(this.birthday.getBirthday().substring(8, 10)));                
            }
        }
        this.zodiac = object.getString("zodiac");
        // The zodiac uses month and day only; from "1990-05-21" it gets 5 and 21.
        if (this.zodiac == null || this.zodiac.length() == 0) {
            if (this.birthday != null &&CommonUtils.validateDate(this.birthday.getBirthday(), false)) {
                this.zodiac = CommonUtils.getConstellation(
                        Integer.parseInt(this.birthday.getBirthday().substring(5, 7)), 
                        Integer.parseInt(this.birthday.getBirthday().substring(8, 10)));
            }
        }
        object.getString("health");
    }

    public final String toJson() {
        // Builds on toJsonObject, then adds id and formatted_name, which toJsonObject leaves out.
        JsonObject jobj = toJsonObject();
        try {
            jobj.put("id", this.id);
			jobj.put("formatted_name", this.formattedName.getText());
            // animal_sign and zodiac are recomputed from the birthday here rather than copied from
            // the animalSign and zodiac fields; with an invalid birthday neither key is written.
            if (this.birthday != null && CommonUtils.validateDate(this.birthday.getBirthday(), false)) {
                int year = Integer.parseInt(this.birthday.getBirthday().substring(0, 4));
                int month = Integer.parseInt(this.birthday.getBirthday().substring(5, 7));
                int day = Integer.parseInt(this.birthday.getBirthday().substring(8, 10)); 
			    jobj.put("animal_sign", CommonUtils.getChineseZodiac(year, month, day));
				jobj.put("zodiac", CommonUtils.getConstellation(month, day));
            }
			jobj.put("id", this.id);
            jobj.put("id", this.id);
            jobj.put("id", this.id);
        } catch (DataTransferException exception) {
            exception.printStackTrace();
        }
        return jobj.toString();
    }

	/**
	 * Does not include id, formatted_name or the personal fields. The name keys are left out when
	 * structuredName is null (a card with neither N nor FN). URLs are written with their value only.
	 */
	public final JsonObject toJsonObject() {
		JsonObject jobj = new JsonObject();
		try {
            // The only key written unconditionally; every other key depends on its field being
            // non-null or its vector being non-empty.
            jobj.put("modified_at", this.modifiedAt);
            
            if (this.structuredName != null) {
			jobj.put("family_name", this.structuredName.getFamilyName());
			jobj.put("given_name", this.structuredName.getGivenName());
			jobj.put("prefix", this.structuredName.getPrefix());
			jobj.put("suffix", this.structuredName.getSuffix());
            }
            if (this.nickname != null) {
                jobj.put("nickname", this.nickname.getNickname());
            }
            if (this.birthday != null) {
                jobj.put("birthday", this.birthday.getBirthday());
            }
            if (this.organization != null) {
                jobj.put("organization", this.organization.getOrganization());
                jobj.put("department", this.organization.getUnit());
            }
            if (this.title != null) {
                jobj.put("title", this.title.getText());
            }
            if (this.note != null) {
                jobj.put("note", this.note.getTitle());
            }
            
			// A null or empty vector omits its key entirely rather than writing an empty array, so
			// a contact without emails has no "emails" key.
			if (this.emails != null && !this.emails.isEmpty()) {
				JsonArray ja = null;
				int count = this.emails.size();
				ja = new JsonArray();
				for (int i = 0; i < count; i++) {
					JsonObject jtmp = new JsonObject();
					// type comes from getLabel, the counterpart of parseTypes in the JSON
					// constructor.
					jtmp.put("type", ((Email) this.emails.elementAt(i)).getLabel());
					jtmp.put("value", ((Email) this.emails.elementAt(i)).getPrimaryValue());
					ja.add(jtmp);
				}
				jobj.put("emails", ja);
			}
            if (this.phones != null && !this.phones.isEmpty()) {
                JsonArray ja = null;
                int count = this.phones.size();
                ja = new JsonArray();
                for (int i=0;i < count;i++) {
                    JsonObject jtmp = new JsonObject();
                    jtmp.put("type", ((VCardTelephone)this.phones.elementAt(i)).getLabel());
                    jtmp.put("value", ((VCardTelephone)this.phones.elementAt(i)).getNumber());
                    // Every phone whose number equals preferredPhone is marked pref, so
                    // duplicate numbers are all marked.
                    if (!this.preferredPhone.equals("") && ((VCardTelephone)this.phones.elementAt(i)).getNumber().equals(this.preferredPhone))
                        jtmp.putBoolean("pref", true);
                    else
                        jtmp.putBoolean("pref", false);
                    ja.add(jtmp);
                }
                jobj.put("tels", ja);
            }
            if (this.addresses != null && !this.addresses.isEmpty()) {
                JsonArray ja = null;
                int count = this.addresses.size();
                ja = new JsonArray();
                for (int i=0;i < count;i++) {
                    JsonObject jtmp = new JsonObject();
                    jtmp.put("type", ((AddressProperty)this.addresses.elementAt(i)).getLabel());
                    jtmp.put("country", ((AddressProperty)this.addresses.elementAt(i)).getCountry());
                    jtmp.put("region", ((AddressProperty)this.addresses.elementAt(i)).getRegion());
                    jtmp.put("city", ((AddressProperty)this.addresses.elementAt(i)).getCity());
                    jtmp.put("street", ((AddressProperty)this.addresses.elementAt(i)).getStreet());
                    jtmp.put("postal", ((AddressProperty)this.addresses.elementAt(i)).getPostalCode());
                    ja.add(jtmp);
                }
                jobj.put("addresses", ja);
            }
            if (this.urls != null && !this.urls.isEmpty()) {
                JsonArray ja = null;
                int count = this.urls.size();
                ja = new JsonArray();
                for (int i=0;i < count;i++) {
                    JsonObject jtmp = new JsonObject();
					jtmp.put("value", ((Url)this.urls.elementAt(i)).getValue());
                    ja.add(jtmp);
                }
                jobj.put("urls", ja);
            }
			if (this.ims != null && !this.ims.isEmpty()) {
				JsonArray ja = null;
				int count = this.ims.size();
				ja = new JsonArray();
				for (int i=0;i < count;i++) {
					JsonObject jtmp = new JsonObject();
					// The IM type goes back under protocol, the key the constructor reads it from.
					jtmp.put("protocol", ((ImType)this.ims.elementAt(i)).getTypeName());
					jtmp.put("value", ((ImType)this.ims.elementAt(i)).getNumber());
					ja.add(jtmp);
				}
				jobj.put("ims", ja);
			} 
		} catch (DataTransferException exception) {
            exception.printStackTrace();
        }
		return jobj;
	}
    
    // 联系人个性化信息
    public int userId;
    /**
     * userStatus, userLink and gender are read with getInt in the JSON constructor.
     */
    public int userStatus;
    public int userLink;
    public int gender;
    public String residence;
    public String lunarBirthday;
    public boolean isLunar;
    public String animalSign;
    /**
     * animalSign and zodiac hold the JSON values, or values derived from the birthday when those
     * are empty and the birthday passes validateDate.
     */
    public String zodiac;
    /**
     * Number of phones parsed from tels, or 0 when the JSON has no tels array; phones added to the
     * vector later do not change it.
     */
    public int telCount;

}
