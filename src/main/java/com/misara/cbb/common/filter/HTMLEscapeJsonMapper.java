/*
 * Rewrites JSON or plain text so that the seven characters < > & " ' ( ) inside strings come out
 * as HTML entities. A single static ObjectMapper is given HTMLCharacterEscapes when the class
 * loads. Its escape table marks those characters as custom, and the generator then calls
 * getEscapeSequence, which returns an HTMLEscape holding the entity from a fixed lookup table.
 * jsonHtmlEscape parses and rewrites a whole document, while stringHtmlEscape writes a single
 * string and strips its quotes.
 */
package com.misara.cbb.common.filter;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HTMLEscapeJsonMapper {

    /**
     * Shared by all callers and configured once in the static block below, before any method can
     * use it.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.getFactory().setCharacterEscapes(new HTMLCharacterEscapes());
    }

    /**
     * 转义json字符串所有node中string中的html字符
     *
     * @param src 要转义的json字符串
     * @return 转义后的json字符串
     */
    public static byte[] jsonHtmlEscape(byte[] src) throws JsonGenerationException, JsonMappingException, IOException {
        // Null and empty input are returned unchanged, since there is nothing to parse.
        if (src == null || src.length == 0) {
            return src;
        }
        // Parsing into Object yields plain maps, lists, strings, numbers and booleans, and writing
        // them back passes every string through the custom escapes. The input's whitespace is not
        // kept, because the output is written without indentation. Invalid JSON throws instead of
        // passing through.
        Object obj = mapper.readValue(src, Object.class);
        return mapper.writeValueAsBytes(obj);
    }

    /**
     * 转义String中的html字符
     *
     * @param src 要转义的字符串
     * @return 转义后的字符串
     */
    public static byte[] stringHtmlEscape(byte[] src) throws JsonGenerationException, JsonMappingException, IOException {
        if (src == null || src.length == 0) {
            return src;
        }
        // new String(src) 是为了放上 src 为没有用引号（ " ）括起来的情况，使其符合Json字符串规范
        src = mapper.writeValueAsBytes(new String(src, "UTF-8"));
        //去掉双引号(“）
        if (src.length >= 3 && src[0] == '"' && src[src.length - 1] == '"') {
            // Serialising a String wraps it in quotes, which are removed here. Example: a<b
            // becomes "a&lt;b" (8 bytes), then a&lt;b (6 bytes). Any non-empty input gives at
            // least 3 bytes.
            byte[] newBtyes = new byte[src.length - 2];
            System.arraycopy(src, 1, newBtyes, 0, newBtyes.length);
            return newBtyes;
        } else {
            return src;
        }
    }

    private static class HTMLCharacterEscapes extends CharacterEscapes {
        private static final long serialVersionUID = -8675365330428248789L;

        private final int[] asciiEscapes;

        public HTMLCharacterEscapes() {
            // Starts from Jackson's standard table, which already escapes control characters,
            // backslash and quote the JSON way. The table covers only ASCII, so characters above
            // 127 are written unchanged.
            int[] esc = CharacterEscapes.standardAsciiEscapesForJSON();
            //指定要转义的字符
            esc['<'] = CharacterEscapes.ESCAPE_CUSTOM;
            esc['>'] = CharacterEscapes.ESCAPE_CUSTOM;
            esc['&'] = CharacterEscapes.ESCAPE_CUSTOM;
            // A quote inside a string value becomes &quot; instead of \", so the output still
            // parses as JSON.
            esc['\"'] = CharacterEscapes.ESCAPE_CUSTOM;
            esc['\''] = CharacterEscapes.ESCAPE_CUSTOM;
            esc['('] = CharacterEscapes.ESCAPE_CUSTOM;
            esc[')'] = CharacterEscapes.ESCAPE_CUSTOM;

            asciiEscapes = esc;
        }

        @Override
        public int[] getEscapeCodesForAscii() {
            return asciiEscapes;
        }

        @Override
        public SerializableString getEscapeSequence(int ch) {
            SerializableString ss = null;
            // Returns null for characters missing from the map. The ESCAPE_CUSTOM marks above
            // cover exactly the map's keys, so each custom escape gets an entity.
            if (HTMLEscape.isSpecialChar((char) ch)) {
                ss = new HTMLEscape((char) ch);
            }
            return ss;
        }
    }

    private static class HTMLEscape implements SerializableString {
        /**
         * The three maps hold the same seven entities as a String, as UTF-8 bytes and as chars.
         * They are built once, so no escape has to convert anything.
         */
        private static final Map<Character, String> chStrMap = new HashMap<>();
        private static final Map<Character, byte[]> chBytesMap = new HashMap<>();
        private static final Map<Character, char[]> chCharsMap = new HashMap<>();

        static {
            //需要转义的特殊字符
            chStrMap.put('<', "&lt;");
            chStrMap.put('>', "&gt;");
            chStrMap.put('&', "&amp;");
            chStrMap.put('\"', "&quot;");
            chStrMap.put('\'', "&#39;");
            chStrMap.put('(', "&#40;");
            chStrMap.put(')', "&#41;");

            for (Map.Entry<Character, String> entry : chStrMap.entrySet()) {
                chBytesMap.put(entry.getKey(), entry.getValue().getBytes(Charset.forName("utf-8")));
                chCharsMap.put(entry.getKey(), entry.getValue().toCharArray());
            }
        }

        private final char ch;

        public HTMLEscape(char c) {
            this.ch = c;
        }

        static boolean isSpecialChar(char ch) {
            return chStrMap.containsKey(ch);
        }

        @Override
        public char[] asQuotedChars() {
            // Returns the array stored in the map itself, so callers must not modify it.
            return chCharsMap.get(this.ch);
        }

        @Override
        public byte[] asQuotedUTF8() {
            // The quoted and unquoted forms are the same bytes, since no entity contains a
            // character that JSON would escape.
            return chBytesMap.get(this.ch);
        }

        @Override
        public byte[] asUnquotedUTF8() {
            return chBytesMap.get(this.ch);
        }

        @Override
        public int charLength() {
            // For example, '<' maps to &lt;, which gives 4.
            return chCharsMap.get(this.ch).length;
        }

        @Override
        public String getValue() {
            return chStrMap.get(this.ch);
        }

        @Override
        public int appendQuotedUTF8(byte[] bytes, int i) {
            return 0;
        }

        @Override
        public int appendQuoted(char[] chars, int i) {
            return 0;
        }

        @Override
        public int appendUnquotedUTF8(byte[] bytes, int i) {
            return 0;
        }

        @Override
        public int appendUnquoted(char[] chars, int i) {
            return 0;
        }

        @Override
        public int writeQuotedUTF8(OutputStream outputStream) throws IOException {
            return 0;
        }

        @Override
        public int writeUnquotedUTF8(OutputStream outputStream) throws IOException {
            return 0;
        }

        @Override
        public int putQuotedUTF8(ByteBuffer byteBuffer) throws IOException {
            return 0;
        }

        @Override
        public int putUnquotedUTF8(ByteBuffer byteBuffer) throws IOException {
            return 0;
        }
    }
}
