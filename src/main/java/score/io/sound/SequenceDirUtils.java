package score.io.sound;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;

import score.Main;
import score.core.Sequence;
import score.io.SequencesWriter;
import score.ui.MainWindow;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

/**
 * Checks the short description of a sequence, which names the sequence's storage folder
 * data/&lt;slug&gt;/seqfiles/&lt;lang3&gt;/&lt;short&gt;/ where its audio files are kept.
 */
public class SequenceDirUtils
{
    private SequenceDirUtils() {}

    /**
     * Check whether a short description may name the storage folder of the current sequence.
     * A refused name is explained to the user in a message box.
     * @param lang3 ISO 639-2 (3 character) code of the sequence's language
     * @param shortDesc the proposed short description
     * @return true if the name is accepted, false if it was refused
     */
    public static boolean checkSequenceDir(String lang3, String shortDesc)
    {
        // A null reason means the name is accepted and no message box is shown.
        String why = whyRefused(lang3, shortDesc);
        if (why == null)
        {
            return true;
        }
        logger.info(why);
        JOptionPane.showMessageDialog(MainWindow.singleton, why, "Short Description", JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * @return why the short description cannot name the current sequence's folder, or null if it can.
     */
    private static String whyRefused(String lang3, String shortDesc)
    {
        // Letters, digits, '-' and '_' make a folder name on every system.
        boolean valid = !shortDesc.isEmpty();
        // An empty name starts out invalid. Any character other than a letter, digit, '-' or '_'
        // makes the name invalid.
        for (char c : shortDesc.toCharArray())
        {
            valid = valid && (TextUtils.isAlnum(c) || c == '-' || c == '_');
        }
        String dir = null;
        try
        {
            // The canonical path is compared with the other sequences' folders below. If it cannot
            // be computed, the name is refused.
            dir = new File(SequencesWriter.getSequenceStorageDir(lang3, shortDesc)).getCanonicalPath();
        }
        catch (IOException e)
        {
            valid = false;
        }
        if (!valid)
        {
            return "The short description \"" + shortDesc + "\" cannot name a folder.\n"
                    + "Use only letters, digits, '-' and '_'.";
        }
        // Case is ignored, as some file systems do.
        for (Sequence s : Main.sequences.getList())
        {
            // The current sequence is skipped, so keeping its own name is not a clash. dir is
            // non-null here, because a failed getCanonicalPath made the name invalid above.
            if (s != Main.sequences.getCurrentRecord() && dir.equalsIgnoreCase(s.getSeqStorageDirPath()))
            {
                return "The short description \"" + shortDesc + "\" is already used by the sequence " + s + ".\n"
                        + "Each sequence of a language needs its own folder for its audio files.";
            }
        }
        return null;
    }

    private static final Logger logger = ScoreLoggerFactory.make();
}
