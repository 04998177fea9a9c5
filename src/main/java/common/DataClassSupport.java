package common;

public final class DataClassSupport {
    private DataClassSupport() {
    }

    public static String presized(int capacity, String text) {
        return new StringBuilder(capacity).append(text).toString();
    }

    public static int hashStep(int acc, int factor, String s) {
        return (acc + s.hashCode()) * factor;
    }

    public static String finishWithInt(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
