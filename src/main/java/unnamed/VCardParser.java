/*
 * Turns the bytes of one vCard into the fields of a VCard object, and encodes and decodes
 * quoted-printable text for it. parse decodes the bytes, detects the card version and line ending,
 * splits the text into lines and joins continuation lines, then hands each line to parseLine.
 * parseLine maps the property name to a position in propertyNames and fills the matching VCard
 * field or list. Grouped properties such as item1.TEL take their label from an X-ABLabel line
 * found by findValue, using a counter that advances with each grouped property. After all lines,
 * parse fills in a missing formatted or structured name and sets the phone count; the version and
 * line ending are static and shared, and parse stores its state on the instance from getInstance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class VCardParser {
    
    /**
     * The single shared parser, created lazily by getInstance; parse stores its lines and item
     * counter here whichever instance parse is called on.
     */
    private static VCardParser instance = null;
        
    /**
     * Unfolded lines of the card being parsed; findValue searches them for label lines, so they
     * must be set before parseLine runs.
     */
    private String[] lines;
    /**
     * Property value of the line being parsed, already quoted-printable decoded when the params
     * ask for it; parseLine clears it before and after each line.
     */
    private String value;
    /**
     * Parameter text after the first ';' of the property name, or "" when there is none; like
     * value it only holds data during one parseLine call.
     */
    private String params;
    
    /**
     * The switch in parseLine uses positions in this array as case labels, and setTypeIndex uses the
     * offset from X-QQ at 20. Entries must therefore not be reordered, and none may be inserted
     * before X-YAHOO.
     */
    private static String[] propertyNames = {
    		 "N",
             "FN",
             "ORG",
             "NOTE",
             "NICKNAME",
             "BDAY",
             "TITLE",
             "PHOTO",
             "TEL",
             "EMAIL",
             "ADR",
             ".X-ABRELATEDNAMES",
             ".X-ABDATE",
             "URL",
             ".URL",             
             "UID",
             "VERSION",
             ".TEL",
             ".EMAIL",
             ".ADR",
             "X-QQ",
             "X-MSN",
             "X-AIM",
             "X-91U",
             "X-GTALK",
             "X-ICQ",
             "X-JABBER",
             "X-SKYPE",
             "X-YAHOO",
             "CATEGORIES",
             "X-NICKNAME"
    };
    
    /**
     * Line separator found in the input: "\n" only when no "\r\n" occurs anywhere, otherwise
     * "\r\n".
     */
    private static String lineEnd;
    /**
     * 0 for 2.1 style and 1 for 3.0 style; it is passed to every property as paramStyle and
     * decides in unfoldLines whether the fold character is dropped. Being static, it keeps the
     * previous card's value when a card names neither version.
     */
    private static int version = 0;
    /**
     * Number N of the next grouped property, whose label is read from the line containing
     * "itemN.X-ABLabel"; parse resets it to 1 for each card.
     */
    private int itemIndex;
    
    public VCardParser(){
        // These empty strings are replaced by parseLine for each line.
        value = new String();
        params= new String();
    }
    
    /**
     * Cuts source at each occurrence of token, then unfolds. Pieces between two adjacent tokens
     * are kept as empty strings, but an empty remainder after the last token is not added, so
     * "A\r\nB\r\n" gives the pieces "A" and "B".
     */
    private static String[] split(String source, String token) {
        
        Vector vector = new Vector();

        int index = 0;

        // indexOf matches the token literally, not as a pattern.
        while ((index = source.indexOf(token)) != -1) {            
            vector.addElement(source.substring(0, index));
            
            // Each pass shortens source to the text after the token, so the loop ends once no
            // token is left.
            source = source.substring(index + token.length(), source.length());            
        }
        if( source.length() > 0 ){
        	vector.addElement(source);	            
        }
        vector = unfoldLines(vector);
        return toArray(vector);
    }

    // Skips the first and last line and joins folded or separator-less lines to the previous line
    private static Vector unfoldLines(Vector lines){
    	
    	// Holds one entry per property; a continuation always extends the entry added last.
    	Vector freeLines = new Vector();
    	StringBuffer sb = new StringBuffer();

    	for(int i = 1; i < lines.size() - 1; i++){
        	
    		String line = (String)lines.elementAt(i);
    		
    		// A line that starts with a space or tab is a folded continuation; in a 3.0 card that
    		// one whitespace character is dropped when it is joined. Otherwise a line counts as a
    		// new property when it has a ':' before any "\:". "A\:B" is a continuation because its
    		// only colon is escaped. Continuations, including empty lines, are appended to the
    		// previous line with no other separator.
    		boolean fold = line.startsWith(" ") || line.startsWith("\t");
    		boolean newProperty = !fold && ( line.indexOf( "\\:" ) == -1 ? line.indexOf(":") != -1 : line.indexOf(":") < line.indexOf("\\:") );
    		
    		if( ! newProperty  )
            {
            	
            	// The joined text replaces the last entry: in a 3.0 card "NOTE:abc" followed by "
            	// def" gives "NOTE:abcdef", while in a 2.1 card it gives "NOTE:abc def".
            	sb.append( (String)freeLines.lastElement() );
            	sb.append( fold && version == 1 ? line.substring(1) : line );
            	freeLines.removeElement(freeLines.lastElement());
            	freeLines.addElement(sb.toString());
            	// Empties the buffer so the next join starts fresh.
            	sb.delete(0, sb.length());
            	
            }else{
            	 // A new property is added as its own entry, unchanged.
            	 freeLines.addElement( lines.elementAt(i) );
            }

    	}
        return freeLines;    	
    }
        
    /**
     * Parses aLines[index] into vCard. The text before the first ':' is the name part; a line with
     * no ':' makes substring throw, and the outer catch skips that line. Errors inside one
     * property are printed and leave the rest of the card as it is.
     */
    private void parseLine( String[] aLines, int index, VCard vCard ){
        
        try {
        	int i=-1;
        	params = null;
        	
        	value = null;

            // This local shadows the field, and it is what the switch passes to parseEncoding and
            // setRawParams; the field copy is cleared again at the end.
            String params = "";
            String line = aLines[index];

            
            String label = line.substring( 0, line.indexOf(':') );
            String value = line.substring( line.indexOf(':') + 1 );

            // A group prefix is cut off but the dot is kept: "item2.TEL;type=CELL" becomes
            // ".TEL;type=CELL", which later matches the ".TEL" entry instead of "TEL".
            if( ( i = label.indexOf( '.' ) ) != -1 ){
                
                label = label.substring( i, label.length() );

            }
            String key = label;

            // From here on, i holds the position of ';' or -1, which the loop below uses to tell
            // whether any params exist.
            if( (i = label.indexOf( ';' ) ) != -1 ){
                
            	key = label.substring( 0, i );
            	params = label.substring( i  + 1 );
            	this.params = params;
            
            }else{
            	this.params = "";
            }

            boolean equal = false;
            int propertyIndex = -1;

            // propertyIndex stays -1 for keys not in the list, so they match no case. UID (15) and
            // CATEGORIES (29) are found but have no case, so they are ignored as well.
            for ( int z = 0; z < propertyNames.length; z++ ){
            		
                // The match is exact and case-sensitive, so a lowercase "tel" matches nothing and
                // is ignored.
                equal = key.equals( propertyNames[z] );

                if ( equal ) {
                	propertyIndex = z;
                 	
                	// Decoding happens only when params exist and contain
                	// ENCODING=QUOTED-PRINTABLE; in every other case the raw value is kept.
                	if ( i != -1 && params.indexOf("ENCODING=QUOTED-PRINTABLE") != -1){
                        this.value = decodeQuotedPrintable( value );

                    }else{
                        this.value = value;
                    }
                    break;
                }
            }
                
            // propertyIndex is the position of the property in propertyNames
            switch(propertyIndex){

                case 0: // N
                    vCard.structuredName = new StructuredName();
                    vCard.structuredName.foldSeparator = vCard.lineBreak;
                    vCard.structuredName.paramStyle = version;
                    try {
                        // The value is parsed first and the encoding from the params applied
                        // afterward, the same order as in the other single-valued cases.
                        vCard.structuredName.parseValue( this.value );
                        vCard.structuredName.parseEncoding( params );

                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 1: // FN
                    vCard.formattedName = new FormattedName();
                    vCard.formattedName.foldSeparator = vCard.lineBreak;
                    vCard.formattedName.paramStyle = version;
                    try {
                        vCard.formattedName.parseValue( this.value );
                        vCard.formattedName.parseEncoding( params );

                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 2: // ORG
                	vCard.organization = new VCardOrg();
                    vCard.organization.foldSeparator = vCard.lineBreak;
                    vCard.organization.paramStyle = version;
                    // While displayFlags is still 0, the first ORG line sets it to 2; a nonzero
                    // value is left alone.
                    if( AppConfig.displayFlags == 0 ){
                        if( (this.value.indexOf(";") != -1) ){
                        	AppConfig.displayFlags = 2;
                        }else{
                        	AppConfig.displayFlags = 2;
                        }
                    }
                    try {
                    	vCard.organization.parseValue( this.value );
                    	vCard.organization.parseEncoding( params );

                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 3: // NOTE
                	vCard.note = new NoteItem();
                    vCard.note.foldSeparator = vCard.lineBreak;
                    vCard.note.paramStyle = version;
                    try {
                        vCard.note.parseValue( this.value );
                        vCard.note.parseEncoding( params );

                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 4: // NICKNAME
                	vCard.nickname = new NicknameField();
                    vCard.nickname.foldSeparator = vCard.lineBreak;
                    vCard.nickname.paramStyle = version;
                    try {
                        vCard.nickname.parseValue( this.value );
                        vCard.nickname.parseEncoding( params );
                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 5: // BDAY
                	
                	// An empty or missing birthday value leaves vCard.birthday as it was.
                	if( this.value != null && this.value.length() != 0 ){
                		
                		vCard.birthday = new VCardBirthday();
                		vCard.birthday.foldSeparator = vCard.lineBreak;
                		vCard.birthday.paramStyle = version;
                		
                		try {
                			
                			// cut off a time part such as "T232211Z"
                			if( (i = this.value.indexOf( "T" )) != -1 && this.value.length() > 8 )
                				this.value = this.value.substring(0,8);
                        	
                        	// YYYYMMDD -> YYYY-MM-DD
                        	if( (i = this.value.indexOf("-")) == -1 && this.value.length() == 8 ){
                        		// Inserts dashes, so "19800512" becomes "1980-05-12"; a time part
                        		// was cut off above, so "19800512T232211Z" ends the same way.
                        		StringBuffer sb = new StringBuffer();
                        		sb.append( this.value.substring(0,4) );
                        		sb.append( '-' );
                        		sb.append( this.value.substring(4,6) );
                        		sb.append( '-' );
                        		sb.append( this.value.substring(6) );
                        		
                        		this.value = sb.toString();
                        		System.out.println(  this.value );
                        	}
                        
                			// pad month and day to two digits, empty if the date is malformed
                			String date = "";
                        	String paddedDate = this.value;
                        	
                        	// Worked case "1980-5-3": the first dash at 4 gives "1980-", the
                        	// one-digit month "5" becomes "05-", the one-digit day "3" becomes
                        	// "03", giving "1980-05-03". A first dash anywhere else, a month of
                        	// zero or more than two digits, or a day longer than two digits gives
                        	// "".
                        	if( (i = this.value.indexOf("-")) != 4 ){
                        		paddedDate = "";
                        	}else{
                        		paddedDate = date += this.value.substring(0,5);

                        		int index0,index_;
                        	
                        		index0 = i+1;
                        		// index_ is the second dash; the month lies between index0 and
                        		// index_.
                        		index_ = this.value.indexOf( "-", index0 );

                        	if( (i = index_-index0) == 0 || i > 2 ){
                        		paddedDate = "";
                        	}else{
                        	
                        		if( i == 1 ){
                        			paddedDate = date += "0"+this.value.substring(index0,index_) + "-";
                        		}else{
                        			paddedDate = date += this.value.substring(index0,index_) + "-";
                        		}

                        		// index_ now points at the first character of the day.
                        		index_++;
                        	
                        		if( (i = this.value.length() - index_ ) > 2 ){
                            		paddedDate = "";
                            	}else{
                        
                        			if( i == 1 ){
                        				paddedDate = date += "0"+this.value.substring(index_);
                        			}else{
                        				paddedDate = date += this.value.substring(index_);
                        			}
                            	}
                        	}
                        	}
                        	// parseValue receives the padded date, or "" when any check failed.
                        	this.value=paddedDate;
                        	vCard.birthday.parseValue( this.value );
                        	
                        	vCard.birthday.parseEncoding( params );
                        	
                        } catch( Exception e) { e.printStackTrace(); }
                	}
                    break;

                case 6: // TITLE
                	vCard.title = new TitleTextItem();
                    vCard.title.foldSeparator = vCard.lineBreak;
                    vCard.title.paramStyle = version;
                    try {
                        vCard.title.parseValue( this.value );
                        vCard.title.parseEncoding( params );
                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 7: // PHOTO
                	vCard.photo = new PhotoProperty();
                    vCard.photo.foldSeparator = vCard.lineBreak;
                    vCard.photo.paramStyle = version;
                    try {
                        vCard.photo.parseValue( this.value );
                        vCard.photo.parseEncoding( params );
                    } catch( Exception e) { e.printStackTrace(); }
                    break;

                case 8: // TEL
                	// The phone list is created even when the value is empty and nothing gets
                	// added.
                	if( vCard.phones == null ){
                		vCard.phones = new Vector();
                	}
                	if( this.value != null && !this.value.equals(""))
                	{
                		VCardTelephone telephone = new VCardTelephone();
                		telephone.foldSeparator = vCard.lineBreak;
                		telephone.paramStyle = version;

                		try {
                			telephone.parseValue( this.value );
                		} catch ( Exception e) { e.printStackTrace(); }

                		// The raw parameter text is stored with the phone; this runs even when
                		// parseValue failed, so the phone is still added.
                		telephone.setRawParams( params );
                		telephone.parseEncoding( params );
                		vCard.phones.addElement( telephone );
                	}
                	break;

                case 9: // EMAIL
                	if( vCard.emails == null ){
                		vCard.emails = new Vector();
                	}
                	// The email is added only when parsing, params and encoding all succeed, since
                	// all four calls share one try block.
                	Email email = new Email();
                	email.foldSeparator = vCard.lineBreak;
                	email.paramStyle = version;
                    
                	try {
                		email.parseValue( this.value );
                		email.setRawParams( params );
                		email.parseEncoding( params );
                		vCard.emails.addElement( email );
                	} catch( Exception e ) { e.printStackTrace(); }
                	
                	break;

                case 10: // ADR
                	if( vCard.addresses == null ){
                		vCard.addresses = new Vector();
                	}
                	// As with email, one failing call skips the whole address.
                	try {
                		AddressProperty address = new AddressProperty();
                        address.foldSeparator = vCard.lineBreak;
                        address.paramStyle = version;
                        
                        address.parseValue( this.value );
                		address.setRawParams( params );
                		address.parseEncoding( params );
                		vCard.addresses.addElement( address );
                		
                	}catch( Exception e ) { e.printStackTrace(); }
                	                	
                	break;

                case 11: // .X-ABRELATEDNAMES
                	
                	if( vCard.relations == null ){
                		vCard.relations = new Vector();
                	}
                	RelatedName relatedName = new RelatedName();
                	relatedName.foldSeparator = vCard.lineBreak;
                	relatedName.paramStyle = version;
                	
                	try {
                		relatedName.parseValue( this.value );
                		
                	} catch( Exception e ) { e.printStackTrace(); }
                	
                	// The label is the text after ':' of the first line containing
                	// "itemN.X-ABLabel" for the current counter N, not for the group prefix
                	// written on this line, so the nth grouped property in the card takes the
                	// label of itemN. With no such line the label is "".
                	relatedName.setRawParams( findValue( "item"+itemIndex+".X-ABLabel" ) );
            		relatedName.itemIndex = itemIndex;

                	vCard.relations.addElement( relatedName );
                	
                	// The counter advances even when parseValue failed, keeping later grouped
                	// properties in step with their labels.
                	itemIndex++;
                	
                	break;

                case 12: // .X-ABDATE
                	if( vCard.events == null ){
                		vCard.events = new Vector();
                	}
                	VCardAbDate abDate = new VCardAbDate();
                	abDate.foldSeparator = vCard.lineBreak;
                	abDate.paramStyle = version;
                	try {
                		abDate.parseValue( this.value );
                		
                	} catch( Exception e ) { e.printStackTrace(); }
                	
            		// Same counter rule as for related names: the nth grouped property reads
            		// itemN's label.
            		abDate.setRawParams( findValue( "item"+itemIndex+".X-ABLabel" ) );
            		abDate.index = itemIndex;
            		vCard.events.addElement( abDate );
            		
            		itemIndex++;
            		break;

                case 13: // URL
            	if( vCard.urls == null ){
            		vCard.urls = new Vector();
            	}
            	Url url = new Url();
            	url.foldSeparator = vCard.lineBreak;
            	url.paramStyle = version; 
            	try {
            		url.parseValue( this.value );
            		
            	} catch( Exception e ) { e.printStackTrace(); }
            	// URL stores the raw params but parseEncoding is not called, so a quoted-printable
            	// param only affects the value decoding done above.
            	url.setRawParams( params );
            	vCard.urls.addElement( url );

            	break;

                case 14: // .URL
            	if( vCard.extras == null ){
            		vCard.extras = new Vector();
            	}
            	UrlEntry urlEntry = new UrlEntry();
            	urlEntry.foldSeparator = vCard.lineBreak;
            	urlEntry.paramStyle = version;
            	try {
            		urlEntry.parseValue( this.value );
            		
            	} catch( Exception e ) { e.printStackTrace(); }
            	
            	urlEntry.setRawParams( findValue( "item"+itemIndex+".X-ABLabel" ) );
        		urlEntry.itemIndex = itemIndex;
        		vCard.extras.addElement( urlEntry );
        		
        		itemIndex++;
        		
            	break;

                case 16: // VERSION
            	vCard.version = new VCardVersion();
            	vCard.version.foldSeparator = vCard.lineBreak;
            	vCard.version.paramStyle = version; 
            	try { 
            		// Only the card's VERSION property is stored here; the static version was
            		// already chosen in parse from the raw text.
            		vCard.version.parseValue( this.value );
            		
            	} catch( Exception e ){ e.printStackTrace(); }
            	break;

                case 17: // .TEL
                if( vCard.phones == null ){
                	vCard.phones = new Vector();
                }
                VCardTelephone cardTelephone = new VCardTelephone();
                
                cardTelephone.foldSeparator = vCard.lineBreak;
                cardTelephone.paramStyle = version;
                
                try {
                	cardTelephone.parseValue( this.value );
                } catch ( Exception e) { e.printStackTrace(); }
                
                // A grouped phone gets a custom label instead of raw params, and group keeps N so
                // the phone stays tied to itemN.
                cardTelephone.setCustomLabel( findValue( "item"+itemIndex+".X-ABLabel" ) );
                cardTelephone.customLabel = true;
                cardTelephone.group = itemIndex;
                
                itemIndex++;
                
                vCard.phones.addElement( cardTelephone );
                
                break;
                    
                case 18: // .EMAIL
                    
                if( vCard.emails == null ){
                	vCard.emails = new Vector();
                }
                Email groupedEmail = new Email();
                
                groupedEmail.foldSeparator = vCard.lineBreak;
                groupedEmail.paramStyle = version;
                
                try {
                	groupedEmail.parseValue( this.value );
                } catch ( Exception e ) { e.printStackTrace(); }
                
                // Same labelling as for grouped phones, with the label from itemN and group set to
                // N.
                groupedEmail.setCustomLabel( findValue( "item"+itemIndex+".X-ABLabel" ) );
                
                groupedEmail.customLabel = true;
                groupedEmail.group = itemIndex;
                
                itemIndex++;
                
                vCard.emails.addElement( groupedEmail );
                
                break;
                    
                case 19: // .ADR
                    
                if( vCard.addresses == null ){
                	vCard.addresses = new Vector();
                }
                AddressProperty addressProperty = new AddressProperty();
                
                addressProperty.foldSeparator = vCard.lineBreak;
                addressProperty.paramStyle = version;
                
                try {
                	addressProperty.parseValue( this.value );
                } catch ( Exception e ) { e.printStackTrace(); }
                
                // Same labelling as for grouped phones and emails.
                addressProperty.setCustomLabel( findValue( "item"+itemIndex+".X-ABLabel" ) );
                
                addressProperty.customLabel = true;
                addressProperty.group = itemIndex;
                
                itemIndex++;
                
                vCard.addresses.addElement( addressProperty );
                
                break;
                                        
                case 20: // X-QQ
                case 21: // X-MSN
                case 22: // X-AIM
                case 23: // X-91U
                case 24: // X-GTALK
                case 25: // X-ICQ
                case 26: // X-JABBER
                case 27: // X-SKYPE
                case 28: // X-YAHOO
                    
                if( vCard.ims == null ){
                	vCard.ims = new Vector();
                }
                ImType imType = new ImType();
                
                imType.foldSeparator = vCard.lineBreak;
                imType.paramStyle = version;
                
                try {
                	imType.parseValue( this.value );
                } catch ( Exception e ) { e.printStackTrace(); }
                
                // X-QQ to X-YAHOO give type indexes 0 to 8; X-SKYPE at 27, for example, gives 7.
                imType.setTypeIndex( propertyIndex - 20 );
                
                vCard.ims.addElement( imType );
                
                break;
                
                case 30: // X-NICKNAME
            	// X-NICKNAME fills the same nickname field as NICKNAME, so whichever line comes
            	// later in the card wins.
            	vCard.nickname = new NicknameField();
                vCard.nickname.foldSeparator = vCard.lineBreak;
                vCard.nickname.paramStyle = version;
                try {
                    vCard.nickname.parseValue( this.value );
                    vCard.nickname.parseEncoding( params );
                } catch( Exception e) { e.printStackTrace(); }
            	
            	break;	

            }

        }catch( Exception e ){ 
        	e.printStackTrace();
        }
        
        // Clears the per-line state so nothing carries over to the next line.
        value = null;
        params = null;

    }

    /**
     * Returns the text after the first ':' of the first line that contains key anywhere, or ""
     * when no line does; for key "item1.X-ABLabel" the line "item1.X-ABLabel:Work" gives "Work".
     */
    private String findValue( String key ){
        
        String value = "";
        
        for( int i = 0; i < lines.length; i++ ){
            
            if( lines[i].indexOf( key ) != -1 ){
                
                int colon;
                
                colon = lines[ i ].indexOf( ':' );
                value = lines[ i ].substring( colon +1 );
                break;
            }
        }
        
        return value;
    }
    
    /**
     * Copies the Vector into a String array in the same order; null gives null.
     */
    private static String[] toArray( Vector vector ){
        
        if( vector == null )
            return null;
        
        String[] result = new String[ vector.size() ];
        
        for( int i = 0; i < vector.size(); i++ ){
            
            result[ i ] = (String) vector.elementAt(i);
        }
        
        return result;
    }
    
    /**
     * Parses one encoded card into aCard. The order matters: version and line ending are set
     * before splitting because unfolding reads version, the item counter is reset before lines are
     * parsed, and missing names and the phone count are derived only after all lines. Exceptions
     * are printed and leave aCard partly filled.
     */
    public final void parse( byte[] aObject, VCard aCard ){

        try {
        	
        	// Removing "=\r\n" joins quoted-printable soft line breaks before splitting, so an
        	// encoded value spread over several lines ends up on one line.
        	String data = CommonUtils.removeAllOccurrences( new String( aObject, RecordStoreManager.getEncodingName() ) , "=\r\n");

            VCardParser vCardParser = VCardParser.getInstance();
            
            if( data.indexOf( "VERSION:2.1" ) != -1 ){
                
                version=0; 
            }
            // When both version strings appear, 3.0 wins because this check runs second.
            if( data.indexOf("VERSION:3.0") != -1 ){               
                version=1; 
            }
            
            if( data.indexOf("\r\n") == -1 && data.indexOf("\n") != -1 )
                lineEnd = "\n";
            else
                lineEnd = "\r\n";
            
            // Labels start at item1.
            vCardParser.itemIndex = 1;
            
            vCardParser.lines = split( data, lineEnd );
            
            if( SyncConfig.isSyncML ){
            	// SyncML mode forces version 0 and a "\r\n" line break only after splitting, so
            	// unfolding used the detected version while every property is created in 2.1
            	// style.
            	version = 0;
            	aCard.lineBreak = "\r\n";
            }

            for ( int i = 0; i < vCardParser.lines.length; i++){
                
                vCardParser.parseLine( vCardParser.lines, i, aCard );
            }
            
            if( aCard.formattedName == null ){
                
                if( aCard.structuredName != null ){
                    
                    // build the formatted name from the parts of the structured name
                    StringBuffer sb = null;
                    sb = new StringBuffer();
                    
                    String toBeParsed;

                    // Parts are joined with no separator in the order family, given, middle,
                    // prefix, suffix, so family "Li" and given "Lei" give "LiLei".
                    if( (toBeParsed = aCard.structuredName.getFamilyName()) != null )
                        sb.append( toBeParsed );
                    if( (toBeParsed = aCard.structuredName.getGivenName()) != null )
                        sb.append( toBeParsed );
                    if( (toBeParsed = aCard.structuredName.getMiddleName()) != null )
                        sb.append( toBeParsed);
                    if( (toBeParsed = aCard.structuredName.getPrefix()) != null )
                        sb.append( toBeParsed );
                    if( (toBeParsed = aCard.structuredName.getSuffix()) != null )
                        sb.append( toBeParsed );

                    aCard.formattedName = new FormattedName();
                    aCard.formattedName.foldSeparator = aCard.lineBreak;
                    aCard.formattedName.paramStyle = version;

                    try {

                        aCard.formattedName.parseValue( sb.toString() );
                        // The formatted name takes the encoding of the structured name.
                        aCard.formattedName.encoding = aCard.structuredName.encoding;

                    } catch ( Exception e) { e.printStackTrace(); }
                    
                }else{
                    
                	// With no name at all, an empty formatted name is created; in 2.1 style it is
                	// marked quoted-printable.
                	aCard.formattedName = new FormattedName();
                	aCard.formattedName.foldSeparator = lineEnd;
                	aCard.formattedName.paramStyle = version;
                	
                	try {
                	
                		aCard.formattedName.parseValue( "" );
                		
                		if( aCard.formattedName.paramStyle == 0 )
                			aCard.formattedName.parseEncoding( "ENCODING=QUOTED-PRINTABLE" );

                	} catch ( Exception e) { e.printStackTrace(); }
                    
                }
            }else{
                
                // When only FN was given, a structured name is built from it.
                if ( aCard.structuredName == null && aCard.formattedName != null) {

                    // split the formatted name after its first character
                    String familyName = aCard.formattedName.getText().substring( 0, 1 );
                    // The first character becomes the family name and the rest the given name, so
                    // "Ann" gives "A" and "nn". An empty formatted name throws here, and the outer
                    // catch then skips the telCount update.
                    String givenName = aCard.formattedName.getText().substring( 1 );

                    aCard.structuredName = new StructuredName();

                    aCard.structuredName.setFamilyName( familyName );
                    aCard.structuredName.setGivenName( givenName );
                    // Middle name and prefix are set to "" and not left unset.
                    aCard.structuredName.setMiddleName("");
                    aCard.structuredName.setPrefix("");

                }
            }
            
            if( aCard.phones != null ){
            	
            	// telCount counts every phone entry, grouped ones included.
            	aCard.telCount = aCard.phones.size();
            	
            }else{
            	
            	aCard.telCount = 0;
            	
            }
            
        } catch( VCardException e ){
        	e.printStackTrace();
        }catch( Exception e ){
            e.printStackTrace(); 
        }

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static VCardParser getInstance(){
         
        if ( VCardParser.instance == null ){
            VCardParser.instance = new VCardParser();
        }
        return VCardParser.instance;
    }
    
    /**
     * Writes text as quoted-printable. Printable ASCII other than '=' stays as it is, '=' becomes
     * "=3D", '\n' stays a plain line break, and everything else becomes =XX escapes of its bytes
     * in the record store encoding; "a=b c" gives "a=3Db=20c".
     */
    public static String encodeQuotedPrintable( String text ){
        char[] chars = text.toCharArray();

        StringBuffer sb = new StringBuffer();

	    int i;

	    for ( i = 0; i < chars.length; i++){

	        if( chars[i] >= '!' && chars[i] <= '~' && chars[i] != '=' && chars[i] != '\n'){
	            
	            sb.append( chars[i] );
	            
	        }else {

	            // Space, tab and '\r' fall through to the byte branch and are escaped like any
	            // other byte, e.g. ' ' becomes "=20".
	            if( chars[i] == '=' ){
	                
	                sb.append("=3D");
	                
	            }else if ( chars[i] == '\n' ){
	                
	                sb.append("\n");
	                
	            }else{

	                // other characters are written as =XX escapes of their encoded bytes
	                String ts = "";
			        // Each character is encoded on its own; with UTF-8 as the encoding name, 'é'
			        // gives two bytes and so "=C3=A9".
			        ts += chars[i];

			        byte[] encoded = null;

	                try {
	                    // trying to figure out what unicode bytes make up this character

	                    encoded = ts.getBytes( RecordStoreManager.getEncodingName() );

	                } catch ( java.io.UnsupportedEncodingException uee ){ uee.printStackTrace(); }

	                // hexify in uppercase the unicode byte array in a =XX=XX form
			        for(int p = 0; p < encoded.length; p++ ){
			            
				        // With the top bits set, Integer.toHexString yields eight hex digits for any
				        // byte, so characters 6 and 7 are that byte's pair: byte 0xE4 gives
				        // "ffffffe4" and then "=E4", byte 0x20 gives "ffffff20" and then "=20".
				        String ss = Integer.toHexString( encoded[ p ] | 0xFFFFFF00 );
				        
				        // Lowercase hex letters are shifted down by 32 to uppercase, so 'e'
				        // becomes 'E'.
				        char        c1 = ( ss.charAt(6) >= 'a' && ss.charAt(6) <= 'z' ) ? 
				        			(char)( ss.charAt(6) - 32) : ss.charAt(6);
				        char        c2 = ( ss.charAt(7) >= 'a' && ss.charAt(7) <= 'z' ) ? 
					            (char)( ss.charAt(7) - 32) : ss.charAt(7);
				        String      s = "=" + c1 + c2;

				        sb.append( s );
				        
			        }
	            }
	        
	        }
	        
	    }
	    
	    return sb.toString();

	}
    
    /**
     * Decodes quoted-printable text into a string in the record store encoding; null input, or any
     * exception along the way, gives "".
     */
    private static String decodeQuotedPrintable( String body ) { 
    	
    	if(body == null) return "";

    	try{
    		String value = "";
    		StringBuffer sb = new StringBuffer(body);
    		// remove soft line breaks
    		for(int i = 0;i < sb.length();i++){
    		  // Deletes the '=' of an "=\n" soft break but keeps the newline itself.
    		  if (sb.charAt(i)=='\n' && sb.charAt(i-1) == '='){
    			 sb.deleteCharAt(i-1);
    		  }
    		}
    		
    		value = sb.toString();
    		
    		
    		byte[] bytes =value.getBytes("US-ASCII"); 
    		// Any non-ASCII character has already become '?' in the US-ASCII conversion.
    		// An underscore is literal in a vCard's quoted-printable text and stays as it is.
    		
    		// quoted printable chars 
    		char ESCAPE_CHAR = '='; 
    		
    		if (bytes == null) return ""; 
    		
    		ByteArrayOutputStream bufferedSourceStream = 
    				new ByteArrayOutputStream(); 

    		// Non-escape bytes are copied as they are; "=" followed by two hex digits becomes one
    		// byte, so "=3D" gives 3*16+13 = 61, which is '='.
    		for (int i = 0; i < bytes.length; i++) { 
    			int b = bytes[i]; 
    			if (b == ESCAPE_CHAR) { 
    				try { 
    					// Both characters after '=' are consumed even when they are not hex
    					// digits, so "=ZZ" disappears entirely; lowercase hex digits are accepted
    					// as well.
    					int u = Character.digit(((char) bytes[++i]), 16); 
    					int l = Character.digit(((char) bytes[++i]), 16); 
    					if (u != -1 && l != -1) { bufferedSourceStream.write((u << 4) + l); 
    					} 
    				} catch (ArrayIndexOutOfBoundsException e) { 
    					// An '=' too close to the end runs past the array; nothing is written for
    					// it and the loop ends.
    					e.printStackTrace();
    				} 
    			}else { bufferedSourceStream.write(b); } 
    		} 
	    	
	        // The bytes are turned back into characters with the same encoding the encoder uses,
	        // so under UTF-8 "=C3=A9" gives back 'é'.
	        return new String( 
	        bufferedSourceStream.toByteArray(), RecordStoreManager.getEncodingName() );
	    	
    	}catch( UnsupportedEncodingException ex ){
    		ex.printStackTrace();
    	}catch( Exception e ){
    		e.printStackTrace();
    	}
    	
    	return "";
    }
    
}
