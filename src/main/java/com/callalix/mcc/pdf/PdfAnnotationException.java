/*
 * Unchecked exception for PDF annotation errors, whose static wrap method turns a caught checked
 * exception into this runtime type.
 */
package com.callalix.mcc.pdf;

public class PdfAnnotationException extends RuntimeException{
    public PdfAnnotationException() {

    }
    public PdfAnnotationException(String message) {
        super(message);
    }

    public PdfAnnotationException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfAnnotationException(Throwable cause) {
        super(cause);
    }


    /**
     * throws PdfAnnotationException exception with cause
     *
     * @param e
     */
    public static void wrap(Throwable e) {
        // Always throws, yet the compiler treats a call to wrap as returning normally.
        throw new PdfAnnotationException(e);
    }

}
