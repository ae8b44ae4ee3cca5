package pdf417;

/**
 * Extra metadata of a decoded PDF417 code, attached to the decoding result.
 */
public final class PdfMetadata {

    public void setText(String obj) {
    }

    public void setFlag(boolean z) {
    }

    public void setValues(int[] iArr) {
    }

    public void setCount(int count) {
    }
}
