/*
 * Immutable holder that pairs a file with a file name and a content type, all set once in the
 * constructor.
 */
package com.loopj.android.http;

import java.io.File;

/**
 * FileAttachment
 */
public class FileAttachment {

    public FileAttachment(File file, String fileName, String contentType) {
        this.file = file;
        this.fileName = fileName;
        this.contentType = contentType;
    }


    public final File file;
    public final String fileName;
    public final String contentType;

}
