package com.melvevex.appconnect.v2.library;

/**
 * Type of a library file; toString() is the wire value.
 */
public enum FileType {
    JPG, GIF, PNG, PDF, DOC, DOCX, XLS, XLSX, PPT, PPTX;

    /**
     * The inverse of toString(); null or an unknown text gives null.
     */
    public static FileType create(String value) {
        if (value == null) {
            return null;
        }
        for (FileType v : values()) {
            if (v.toString().equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * The type of a file extension, with or without its dot ("jpeg" is JPG), or of a content type
     * such as "image/png", which the editor's uploads pass; null when unknown.
     */
    public static FileType fromString(String fileExtension) {
        if (fileExtension == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1, so the whole text is kept; "image/png" becomes
        // "png".
        String ext = fileExtension.substring(fileExtension.lastIndexOf('/') + 1);
        ext = ext.startsWith(".") ? ext.substring(1) : ext;
        ext = ext.toUpperCase(java.util.Locale.US);
        // A full file name such as "a.jpg" keeps its stem and gives null.
        return "JPEG".equals(ext) ? JPG : create(ext);
    }
}
