/*
 * Turns an ActivationRequest into the REGISTERING XML document. The constructor mutates the given
 * request: it sets the uid type from the request type, and for types 5 and 7 it also replaces slot
 * 9 with a RESYNC block. toXml then writes one NODE per non-null slot in index order. Slot 9 is
 * included only when the uid type is 10.
 */
package com.quanorix.ems.activation.core;

import com.quanorix.ems.library.SelectableItem;

public class RegisteringRequestBuilder {
    private ActivationRequest request;

    public RegisteringRequestBuilder(int requestType, ActivationRequest request) {
        this.request = request;
        // Mapping: 0 to 4, 1 and 3 to 2, 2 to 8, and 4 to 7 to 10. Any other type sets nothing, so
        // a filled slot 9 later makes getUidType throw NullPointerException in toXml.
        switch (requestType) {
            case 0:
                this.request.setUidType(4);
                break;
            case 1:
                this.request.setUidType(2);
                break;
            case 2:
                this.request.setUidType(8);
                break;
            case 3:
                this.request.setUidType(2);
                break;
            case 4:
                this.request.setUidType(10);
                break;
            case 5:
                this.request.setUidType(10);
                // Overwrites any market ticket block already stored in slot 9.
                this.request.setAuxiliaryParams("<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n</AUX>]]>\n");
                break;
            case 6:
                this.request.setUidType(10);
                break;
            case 7:
                this.request.setUidType(10);
                this.request.setAuxiliaryParams("<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROID\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n</AUX>]]>\n");
                break;
        }
    }

    public String toXml() {
        StringBuilder bldrXmlRequest = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        bldrXmlRequest.append("<REGISTERING>\n<SECTION ID=\"1000103\">\n<REGISTERINGREQUEST>\n");

        // Build xml nodes
        final String xmlNode = "<NODE NAME=\"[NAME_VAL]\" VALUE=\"[VAL_VAL]\" TYPE=\"[TYPE_VAL]\" />";
        final String xmlNodeWithValue = "<NODE NAME=\"[NAME_VAL]\" TYPE=\"[TYPE_VAL]\" >[VAL_VAL]</NODE>";
        SelectableItem nodes[] = request.getParams();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                // the auxiliary params node is sent only for uid type 10
                if (i != 9 || request.getUidType() == 10) {
                    // Slot 9 holds a CDATA section, which is only valid as element content, so it
                    // goes between tags instead of into an attribute.
                    String template = (i == 9) ? xmlNodeWithValue : xmlNode;
                    String toInsert = template.replace("[NAME_VAL]", (CharSequence) nodes[i].key);
                    CharSequence value = (CharSequence) ((SelectableItem) nodes[i].value).key;
                    if (i != 9) {
                        // attribute values must not break out of the quoted attribute
                        value = escapeXml(value.toString());
                    }
                    // Slot 9 text is inserted unescaped so that its CDATA markup survives.
                    toInsert = toInsert.replace("[VAL_VAL]", value);
                    // TYPE is the FieldType constant name, for example DWORD or XML.
                    toInsert = toInsert.replace("[TYPE_VAL]", ((FieldType) ((SelectableItem) nodes[i].value).value).name());
                    bldrXmlRequest.append(toInsert);
                    bldrXmlRequest.append('\n');
                }
            }
        }

        bldrXmlRequest.append("</REGISTERINGREQUEST>\n</SECTION>\n</REGISTERING>");
        return bldrXmlRequest.toString();
    }

    /**
     * The ampersand is replaced first so entities made by the later steps are not escaped again.
     * For example, a"&b becomes a"&amp;b and then a&quot;&amp;b.
     */
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
