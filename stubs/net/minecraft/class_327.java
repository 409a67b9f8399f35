// Stand-in for Minecraft's TextRenderer: measures text in a fixed-width font (glyphs 6 pixels wide, 7 when bold).
package net.minecraft;

public class class_327 {
    public int method_27525(class_5348 text) {
        String string = text.getString();
        boolean bold = text instanceof class_2561 t && t.getFormattings().contains(class_124.field_1067);
        return string.codePointCount(0, string.length()) * (bold ? 7 : 6);
    }
}
