package com.tibco.share.util;

/** "Buf" and "Token" are where the action is most intense during parsing.
 * 
 * Buf contains instances of characters extracted from the formatted-data text (text-stream).
 * Methods are provided to access the current character, scan forwards/backwards to match against
 * other characters, and extract whole sub-strings.
 * 
 * This class is used in tight-loops, and in order to save a function-call overhead, the member data
 * is package-accessible rather than protected by "get"/"set" methods.  Access to the data from outside the class
 * should be restricted, anyway!
 * 
 * Member data is manipulated directly by Token (parsing produces output, decisions are made by looking
 * forwards and backwards in the buffer), but the data here is used in scanning and decision-making.
 * 
 *
 */
public final class Buf
   {
   /** Input text to parse is stored here. */
   char buf[]; // where input text is stored

   /** Current position in input text. */
   int  pos;   // current POSition in buffer for getChar(), next...()

   /**
    * Same as buf.length; scanning loops stop at it.
    */
   int bufLen; // actual (used) length of buffer (buf.length)

   /** Makes a text buffer "container".
   @param str The buffered text, never null.
   */
   public Buf(String str)
      {
      buf = str.toCharArray();
      pos = 0;
      bufLen = buf.length;
      } // ctor


   /** Get the character at the current position.
   @return The character at the current position.
   */
   public final char getChar() throws Exception
      {
      // No bounds check; at pos == bufLen this throws ArrayIndexOutOfBoundsException.
      return buf[pos];
      }

   /** Get the character at the current position and increment the position.
   @return The character at the current position.
   */
   public final char getCharThenNext() throws Exception
      {
      return buf[pos++];
      }

   /** Increment the character position, then return the character at the new position.
   @return The character at the current position.
   */
   public final char nextChar() throws Exception
      {
      return buf[++pos];
      }

   /** Get the character following the current position.
   @return The character at the following the current position.
   */
   public final char peekNext() throws Exception
      {
      // Requires pos+1 < bufLen.
      return buf[pos+1];
      }

   /** Increment the character position.
    */
   public final void gotoNext() throws Exception
      {
      pos++;
      }

   /** Increment the character position until whitespace is located.
   @return The character at the current position.
   */
   public final char nextWhiteChar() throws Exception
      {
      char ch;

      // Advances before testing, so whitespace at the current position is passed over. If the text
      // ends with no whitespace, the read at bufLen throws.
      ch = buf[++pos]; // make sure we advance one
      while (pos<bufLen && ' ' != ch && '\t'!=ch && '\n'!=ch && '\r'!=ch && '\f'!=ch)
         {
         ch = buf[++pos];
         }

      return ch;
      }

   /** Return the current character at the position that is non-whitespace.
   Don't advance position unless the first character is whitespace.
   @return The character at the current position.
   */
   public final char getNonWhiteChar() throws Exception
      {
      char ch;

      // Same whitespace set as the other scanners: space, tab, LF, CR and FF.
      ch = buf[pos];
      while (pos<bufLen && (' ' == ch || '\t'==ch || '\n'==ch || '\r'==ch || '\f'==ch))
         {
         if (++pos < bufLen) ch = buf[pos];
         }

      return ch;
      }

   /** Increment the character position until non-whitespace is located.
   @return The character at the current position.
   */
   public final char nextNonWhiteChar() throws Exception
      {
      char ch;

      ch = buf[++pos]; // make sure we advance one
      while (pos<bufLen && (' ' == ch || '\t'==ch || '\n'==ch || '\r'==ch || '\f'==ch))
         {
         if (++pos < bufLen) ch = buf[pos];
         }

      return ch;
      }

   /** Scans for a match in text.
   Reads successive characters until a match is found or end-text reached.
   Does not advance past match location, if found.
   @param match Possible match value.
   */
   public final void gotoMatch(char match) throws Exception
      {
      // Leaves pos on the match; if no match follows, the read at bufLen throws.
      for (char ch = buf[pos] ; pos<bufLen && match != ch ; ch = buf[++pos])
         ;

      } // gotoMatch()

   /** Scans for a match in text, non-inclusive.
   Reads successive characters until a match is found or end-text reached.
   Does not advance past match location, if found.
   @param match Possible match value to be ignored if it is the current character position (move one, first!).
   */
   public final void gotoNextMatch(char match) throws Exception
      {
      // The current character is never matched.
      for (char ch=buf[++pos]; pos<bufLen && match!=ch; ch=buf[++pos])
         ;

      } // gotoNextMatch()

   /** Scans for a match in text.
   Reads successive characters until a match is found or end-text reached.
   Does not advance past match location, if found.
   @param match Possible match values.
   @return "true" if found a match, or "false" if end-text reached.
   */
   public final boolean gotoMatch(char[] match)
      {
      int i, cnt;
      char ch;

      cnt = match.length;
      // This overload checks bounds and never throws; with no match pos ends at bufLen, which
      // isPosValid() reports as false.
      while (pos<bufLen)
         {
         ch = buf[pos];
         for (i=0 ; i<cnt ; i++)
            if (match[i] == ch)
               return true;
         pos++;
         } // while text to match
      return false;
      } // gotoMatch()

   /** Increment the character position until a non-numeric character is located.
   Matches: 0-9, '-', and '.'.
   */
   public final void gotoNonNumeric()
      {
      char ch;

      ch = buf[pos];
      // '-' and '.' are accepted anywhere, so "1-2.3.4" is passed over whole with no number
      // validation.
      while (pos<bufLen && (('0'<=ch && '9'>=ch) || '-'==ch || '.'==ch))
         {
         if (++pos < bufLen) ch = buf[pos];
         }
      } // gotoNonNumeric()


   /** Test text for match.
   @param str "String" value to match.
   @param ignoreCase "true" if compare should ignore case, "false" to match case.
   @return "true" if next text in buffer is the same as <i>str</i> and more text follows it, otherwise "false".
   */
   public final boolean equalsNextChars(String str, boolean ignoreCase)
      {
      int i, cnt;

      cnt = str.length();
      // At least one character must follow the match: for a 5-character buffer at pos 0, "abcde"
      // returns false.
      if (cnt+pos >= bufLen) return false;

      if (ignoreCase)
         {
         // Both sides are lowercased before comparing one character at a time.
         str = str.toLowerCase();

         for (i=0 ; i<cnt ; i++)
            {
            if (Character.toLowerCase(buf[i+pos]) != str.charAt(i))
               return false;
            }
         }
      else
         {
         for (i=0 ; i<cnt ; i++)
            {
            if (buf[i+pos] != str.charAt(i))
               return false;
            }
         }

      return true; // str is the same for all "cnt" characters
      } // equalsNextChars()

   /** Move position backwards in text.
   */
   public final void backup()
      {
      pos--;
      if (0 > pos)
         pos = 0;
      } // backup()

   /** Move position backwards in text.
   @param cnt The number of positions back.
   */
   public final void backup(int cnt)
      {
      pos -= cnt;
      if (0 > pos)
         pos = 0;
      } // backup()

   /**
   @return The current position in the buffer.
   */
   public final int getPos()
      {
      return (pos);
      } // getPos()

   /**
   @param newPos The current position in the buffer.
   */
   public final void setPos(int newPos)
      {
      if (0 > newPos)
         newPos = 0;
      else if (newPos >= bufLen)
         newPos = bufLen-1;
      pos = newPos;
      } // setPos()

   /** Test current position against buffer capacity.
   @return "true" is current position is not at the end of the buffer, otherwise "false" if at end.
   */
   public final boolean hasMoreChars()
      {
      // False on the last character, since no character follows it.
      return (pos < bufLen-1);
      } // hasMoreChars()

   /** Ensure current position is within bounds.
   @return "true" if current position is before the end of the buffer.
   */
   public final boolean isPosValid()
      {
      return (pos < bufLen);
      } // isPosValid()


   /** Returns the buffer (text) size.
   @return The number of characters in the input-text scan buffer.
   */
   public final int getSize()
      {
      return (bufLen);
      } // getSize()

   /** Returns a string taken from the buffer.
   It is up to the caller to ensure that start & len are valid positions within the buffer!
   @param start The first character to be extracted.
   @param len The number of characters to be extracted.
   @return String built from the matching characters.
   */
   public final String subString(int start, int len)
      {
      return (new String(buf, start, len));
      } // subString()

   /** Returns a string taken from the buffer.
   @param start The first character to be extracted.
   @return String built from the matching characters, from "start" to current position (exclusive).
   @see #subString
   */
   public final String subStringToPos(int start)
      {
      // Excludes the character at pos; start must not exceed pos.
      return (new String(buf, start, pos - start));
      } // subStringToPos()

   /**
   @return The contents of the buffer, as readable text.
   */
   public String toString()
      {
      // Marks the current character between '#', e.g. "ab#c#d" for "abcd" at pos 2.
      if (0<=pos && pos < buf.length)
         return "Buf:\""+subString(0,pos)+"#"+buf[pos]+"#"+subString(pos+1,buf.length-pos-1)+"\"";
      else
         return "Buf:@"+pos+" in \""+new String(buf)+"\"";
      } // toString()

   /** Calculates the current line/row in the input buffer.
   This function can be slow, don't use it in performance-driven situations.
   @return The line number from top of buffer, starting at 1.
   */
   public int currentLine()
      {
      int i, line = 1;
      char ch, chLast = 0;

      // Clamped so a position at the end is counted on the line of the final character.
      i = pos<bufLen ? pos : bufLen-1;
      for ( ; 0<=i ; i--)
         {
         ch = buf[i];
         if ('\n' == ch)
            {
            // Scans backwards, so chLast is the character after ch; a CRLF pair counts once, e.g.
            // "a\r\nb" at pos 3 gives line 2.
            if ('\r' != chLast) // don't double-count, handle CRLF as one line
               line++;
            }
         else if ('\r' == ch)
            {
            if ('\n' != chLast)
               line++;
            }
         chLast = ch;
         } // for char

      return line;
      } // currentLine()

   /** Calculates the current column in the input buffer.
   @return The column in the current line, from 1 to ...
   */
   public int currentColumn()
      {
      int i, column = 1;
      char ch;

      // The result is one more than the count of characters from the line start through pos;
      // "ab\ncd" at pos 4 gives 3.
      i = pos<bufLen ? pos : bufLen-1;
      for ( ; 0<=i ; i--)
         {
         ch = buf[i];
         if ('\n' == ch || '\r' == ch)
            break;
         column++;
         } // for char in line

      return column;
      } // currentColumn()

   /** Access to first "cnt" characters of buffer
   @param cnt Number of characters to copy
   @return First "cnt" characters of buffer or the entire buffer, if "cnt" exceeds amount of data in buffer.
   */
   public String firstChars(int cnt)
      {
      // A count larger than the buffer returns all of the text.
      if (cnt <= bufLen)
         return new String(buf, 0, cnt);
      return new String(buf);
      } // firstChars()

   } // class
