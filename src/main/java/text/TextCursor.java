package text;

import buffer.TextBuffer;

/**
 * Cursor over text sources.
 */
public interface TextCursor {

  /**
   * Returns the current cursor position.
   *
   * @return current cursor position.
   */
  int position();
  /**
   * Returns next character for char read operation.
   */
  char peekChar();
  /**
   * Returns and indexes next character for char read operation.
   */
  char readChar();

  /**
   * Copies a range of characters from this cursor to the destination buffer.
   *
   * @param destination target buffer to copy to.
   * @param sourceRange source for copy operation.
   * @param length number of chars from source to copy.
   */
  void copyRange(TextBuffer destination, TextBuffer sourceRange, int length);

  /**
   * Compares two text sources.
   *
   * @param a first source to compare.
   * @param b second source to compare.
   */
  int compare(TextSource a, TextSource b);
}
