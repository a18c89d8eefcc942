// Stand-in for the app's server (not the real one): builds the XML replies the app reads.
package stubs;

final class Xml {

    static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private Xml() {
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '&' -> b.append("&amp;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    /** Elements from name/value pairs: {@code <name>value</name>...}. */
    static String fields(String... pairs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            b.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
        return b.toString();
    }

    /** A data reply: status and message first, then the extra pairs, then raw inner XML. */
    static String data(String status, String message, String inner, String... pairs) {
        return HEAD + "<data>" + fields("status", status, "message", message) + fields(pairs) + inner + "</data>";
    }

    static String ok(String message, String... pairs) {
        return data("Success", message, "", pairs);
    }

    static String fail(String message) {
        return data("Failure", message, "", new String[0]);
    }

    /** List replies: one {@code <Recharge>} element per row under {@code <NewDataSet>}. */
    static final class Rows {
        private final StringBuilder b = new StringBuilder();

        Rows row(String... pairs) {
            b.append("<Recharge>").append(fields(pairs)).append("</Recharge>");
            return this;
        }

        /** The rows alone, to nest in another reply. */
        String inner() {
            return b.toString();
        }

        @Override
        public String toString() {
            return HEAD + "<NewDataSet>" + b + "</NewDataSet>";
        }
    }
}
