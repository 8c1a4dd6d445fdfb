/*
 * Wraps a list of Translator instances and exposes it as a read-only property.
 */
package app.translation

import translator.Translator

class TranslatorList(val translators: List<Translator>)
