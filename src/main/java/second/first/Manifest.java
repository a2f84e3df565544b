/*
 * Holds one custom permission name as a string constant.
 */
package second.first;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.example.scanner.permission.C2D_MESSAGE";
    }
}
