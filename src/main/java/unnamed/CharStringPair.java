package unnamed;

public final class CharStringPair {
    char symbol;
    String text;

    public CharStringPair() {
        super();
        symbol = '\u0000';
        text = null;
    }

}
