/*
 * A thin subclass that only passes the item factory to NanoFileUpload, which does the multipart
 * parsing of a NanoHTTPD session.
 */
package com.qy.kktv.home.utils;

import org.apache.commons.fileupload.FileItemFactory;

import fi.iki.elonen.NanoFileUpload;

/**
 * Multipart upload parser of FileUploadServer: commons-fileupload over a NanoHTTPD session
 * (isMultipartContent, getItemIterator, setProgressListener).
 */
public class UploadParser extends NanoFileUpload {

    public UploadParser(FileItemFactory factory) {
        super(factory);
    }
}
