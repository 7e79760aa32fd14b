package ir.teldavex.Main;

public class Utilities {

    /** The id of the drawable with this name, or 0 when there is none. */
    public static int getDrawable(String name) {
        return G.context.getResources().getIdentifier(name, "drawable", G.context.getPackageName());
    }
}
