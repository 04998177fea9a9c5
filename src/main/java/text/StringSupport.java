package text;

public final class StringSupport {
    private StringSupport() {
    }

    public static String finishWithString(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
