package com.uc.base.wa;

import java.util.HashMap;

/**
 * Fills a key template from the fields of a record: each "{name}" is replaced by the field name.
 * format gives null when the template is null or names a missing field.
 */
final class KeyFormatter {
    private final String template;
    private HashMap<String, String> fields = null;

    private KeyFormatter(String template) {
        this.template = template;
    }

    static KeyFormatter parse(String template) {
        return new KeyFormatter(template);
    }

    KeyFormatter apply(HashMap<String, String> values) {
        this.fields = values;
        return this;
    }

    String format() {
        if (template == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < template.length()) {
            int open = template.indexOf('{', pos);
            int close = open < 0 ? -1 : template.indexOf('}', open);
            if (close < 0) {
                sb.append(template, pos, template.length());
                break;
            }
            String value = fields == null ? null : fields.get(template.substring(open + 1, close));
            if (value == null) {
                return null;
            }
            sb.append(template, pos, open).append(value);
            pos = close + 1;
        }
        return sb.toString();
    }
}
