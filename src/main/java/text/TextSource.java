/*
 * Declares four queries on a text source: readiness, a count, completion state and length.
 */
package text;

public interface TextSource {

  boolean isReady();
  int count();
  boolean isComplete();
  int length();
}
