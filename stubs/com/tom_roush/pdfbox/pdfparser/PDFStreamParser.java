/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): the parser of a page's content stream; its tokens are operators and operands.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdfparser;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFStreamParser {
    private final org.apache.pdfbox.pdfparser.PDFStreamParser delegate;
    private final List<Object> tokens = new ArrayList<>();

    public PDFStreamParser(PDPage page) throws IOException {
        delegate = new org.apache.pdfbox.pdfparser.PDFStreamParser(page.delegate);
    }

    public void parse() throws IOException {
        delegate.parse();
        tokens.clear();
        for (Object token : delegate.getTokens()) {
            if (token instanceof org.apache.pdfbox.contentstream.operator.Operator) {
                tokens.add(new Operator((org.apache.pdfbox.contentstream.operator.Operator) token));
            } else if (token instanceof org.apache.pdfbox.cos.COSString) {
                tokens.add(new COSString((org.apache.pdfbox.cos.COSString) token));
            } else {
                tokens.add(token);
            }
        }
    }

    public List<Object> getTokens() {
        return tokens;
    }
}
