package zalmelio.quickeyboard.spellchecker;

import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellChecker;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bundled spell checker: Jazzy over a word list read one word a line.
 */
public class JazzySpellChecker {
    // Jazzy's cost threshold for a suggestion.
    private static final int THRESHOLD = 100;
    private SpellChecker spellChecker;

    public JazzySpellChecker(Reader dictionaryReader) {
        try {
            spellChecker = new SpellChecker(new SpellDictionaryHashMap(dictionaryReader));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Spelling suggestions for the word, best (lowest cost) first; empty when none.
     */
    @SuppressWarnings("unchecked")
    public List<String> getSuggestions(String word) {
        List<String> result = new ArrayList<>();
        if (spellChecker == null) return result;
        List<Word> words = spellChecker.getSuggestions(word, THRESHOLD);
        Collections.sort(words, new Word());
        for (Word suggestion : words) {
            result.add(suggestion.getWord());
        }
        return result;
    }
}
