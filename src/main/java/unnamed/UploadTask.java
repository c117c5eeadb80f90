package unnamed;

final class UploadTask implements Runnable {
    private FileBrowserScreen owner;
    private final String fileName;

    UploadTask(FileBrowserScreen owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;

    }

    /**
     * Names ending in "/" and ".." are treated as directories, so the task only changes directory
     * and reads no file.
     */
    public final void run() {
        if (this.fileName.endsWith("/") || this.fileName.equals("..")) {
            this.owner.changeDirectory(this.fileName);
            return;
        }

        boolean isImageFile = FileBrowserScreen.isImageFile(this.fileName);
        int sizeCheck = this.owner.checkFileSize(this.fileName);
        // Only image files go on. A size check result of 1 shows a message, and any other non-zero
        // result returns silently.
        if (!isImageFile || sizeCheck != 0) {
            if (!isImageFile) {
                MessageBox.show(0, "\u6587\u4ef6\u683c\u5f0f\u4e0d\u652f\u6301", null, null, "\u786e\u8ba4", null);
                return;
            }
            if (sizeCheck == 1) {
                MessageBox.show(0, "\u6587\u4ef6\u8fc7\u5927", null, null, "\u786e\u8ba4", null);
            }
            return;
        }
        // In selection mode the bytes go as pending data to the screen whose id is the owner's
        // viewOffset, and no upload happens here. Key state and the list menu are reset
        // afterwards.
        if (this.owner.selectionMode) {
            Object[] args;
            (args = new Object[3])[0] = new Integer(80);
            args[1] = new Boolean(false);
            args[2] = this.owner.readFileBytes(this.fileName);
            ScreenManager.getInstance().navigateTo(this.owner.viewOffset, args, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            return;
        }
        byte[] imageBytes = this.owner.readFileBytes(this.fileName);
        this.owner.selectedName = this.fileName;
        this.owner.selectedImageType = FileBrowserScreen.imageType(this.fileName);
        // The box is shown before the upload starts so it can be cancelled. The image type is sent
        // as a decimal string.
        MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
        MessageBox.setMarquee("\u56fe\u7247\u4e0a\u4f20\u4e2d");

        this.owner.uploader = ShareManager.getInstance();
        this.owner.uploader.uploadPhoto((ResponseListener) this.owner.listener, this.owner.selectedName, imageBytes, new StringBuffer().append(this.owner.selectedImageType).toString());

    }
}
