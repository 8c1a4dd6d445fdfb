/*
 * Marks types that expose a Classifier2 through classifier.
 */
package app.metadata.kinds

interface HasClassifier {
    val classifier: Classifier2
}
