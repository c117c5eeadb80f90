/*
 * Stand-in for the app's API server, which can't be had: holds the pictures (avatars and photos
 * uploaded in chunks) and serves their bytes at absolute URLs "http://<host>/img/<id>.<ext>".
 * Any suffix after the id is accepted ("/img/7_320.png" is image 7), because the app asks for a
 * "_320" variant of thumbnail URLs.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class Images {
    private static final int MAX_SIZE = 10 * 1024 * 1024;

    private static final class Image {
        final byte[] bytes;
        final String type;
        final String extension;

        Image(byte[] bytes, String type, String extension) {
            this.bytes = bytes;
            this.type = type;
            this.extension = extension;
        }
    }

    /** A chunked upload in progress: the declared size and the bytes received so far. */
    private static final class Upload {
        final int ownerId;
        final byte[] data;
        int received;

        Upload(int ownerId, int size) {
            this.ownerId = ownerId;
            this.data = new byte[size];
        }
    }

    private final Map<Integer, Image> images = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextImageId = 1;
    private int nextUploadId = 1;
    /** The picture every user without an avatar of their own shows, as a real server has one. */
    final int defaultAvatar = add(defaultAvatarPng());

    private static byte[] defaultAvatarPng() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(0xB0C4DE));
        g.fillRect(0, 0, 32, 32);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Stores the bytes and returns the new image id. */
    int add(byte[] bytes) {
        Image image;
        if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
            image = new Image(bytes, "image/png", "png");
        } else if (startsWith(bytes, 0xff, 0xd8)) {
            image = new Image(bytes, "image/jpeg", "jpg");
        } else if (startsWith(bytes, 'G', 'I', 'F')) {
            image = new Image(bytes, "image/gif", "gif");
        } else {
            image = new Image(bytes, "application/octet-stream", "bin");
        }
        int id = nextImageId++;
        images.put(id, image);
        return id;
    }

    boolean holds(int id) {
        return images.containsKey(id);
    }

    String url(int id, Request r) {
        return r.base() + "/img/" + id + "." + images.get(id).extension;
    }

    int size(int id) {
        return images.get(id).bytes.length;
    }

    /** The bytes of /img/<id>[_suffix].<ext>. */
    Reply serve(Request r) {
        String name = r.pathId;
        int end = 0;
        while (end < name.length() && Character.isDigit(name.charAt(end))) {
            end++;
        }
        Image image = images.get(Request.toInt(name.substring(0, end), 0));
        if (image == null) {
            throw new ApiError(404, "no such image");
        }
        return new Reply(200, image.type, image.bytes);
    }

    /**
     * /photo/bp_upload.json. Without upload_id the body {md5, size, category} opens an
     * upload; with ?upload_id=&offset=&length= the raw body is a chunk written at offset (a chunk
     * sent again after a lost answer overwrites the same range). Answers
     * {"upload_id","uploaded","id","src"}; id and src are set once all bytes arrived.
     */
    Reply upload(Request r) {
        String uploadId = r.param("upload_id");
        if (uploadId.isEmpty()) {
            int size = Request.toInt(r.json().optString("size"), 0);
            if (size <= 0 || size > MAX_SIZE) {
                throw new ApiError(400, "bad size");
            }
            uploadId = "up" + nextUploadId++;
            uploads.put(uploadId, new Upload(r.caller.id, size));
            return uploadResult(uploadId, false, 0, r);
        }
        Upload upload = uploads.get(uploadId);
        if (upload == null || upload.ownerId != r.caller.id) {
            throw new ApiError(400, "no such upload");
        }
        int offset = r.intParam("offset", -1);
        int length = r.intParam("length", r.body.length);
        if (offset < 0 || offset > upload.received || length != r.body.length
                || offset + length > upload.data.length) {
            throw new ApiError(400, "chunk does not fit: offset " + offset + ", length " + length
                    + ", received " + upload.received + " of " + upload.data.length);
        }
        System.arraycopy(r.body, 0, upload.data, offset, length);
        upload.received = offset + length;
        if (upload.received < upload.data.length) {
            return uploadResult(uploadId, false, 0, r);
        }
        uploads.remove(uploadId);
        return uploadResult(uploadId, true, add(upload.data), r);
    }

    private Reply uploadResult(String uploadId, boolean uploaded, int imageId, Request r) {
        return Reply.json(new JSONObject()
                .put("upload_id", uploadId)
                .put("uploaded", uploaded)
                .put("id", uploaded ? String.valueOf(imageId) : "")
                .put("src", uploaded ? url(imageId, r) : ""));
    }

    private static boolean startsWith(byte[] bytes, int... prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((bytes[i] & 0xff) != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
