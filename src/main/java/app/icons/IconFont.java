/*
 * Pairs one glyph character with the loader of the typeface that draws it.
 */
package app.icons;

public interface IconFont {
    char getGlyph();
    TypefaceLoader getTypefaceLoader();
}
