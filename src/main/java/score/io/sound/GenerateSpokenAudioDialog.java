package score.io.sound;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;

import score.Main;
import score.core.Sequence;
import score.ui.BaseOptionsDialog;
import score.ui.GblPanel;
import score.ui.MainWindow;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

/**
 * Turns the spoken text of each figure of the current sequence into a WAV file, NN.wav for figure
 * NN, in the sequence's storage folder. The speech comes from the espeak-ng program, run in the
 * sequence's language.
 */
@SuppressWarnings("serial")
public class GenerateSpokenAudioDialog extends BaseOptionsDialog
{
    /**
     * Builds the dialog only; showDialog fills it in for the current sequence.
     */
    public GenerateSpokenAudioDialog()
    {
        super(TITLE);
        figuresText.setEditable(false);
        GblPanel panel = new GblPanel();
        panel.add(new JLabel("Sequence: "), 0, 0);
        panel.add(sequenceLabel, 1, 0);
        panel.add(new JLabel("Language: "), 0, 1);
        panel.add(languageLabel, 1, 1);
        panel.add(new JLabel("Folder: "), 0, 2);
        panel.add(folderLabel, 1, 2);
        panel.add(new JLabel("Spoken texts: "), 0, 3);
        panel.add(figuresText, 1, 3);
        setCoreContent(panel);
    }

    /**
     * Show what will be spoken for the current sequence and, on OK, write its audio files.
     */
    public void showDialog()
    {
        // Without a current sequence the method returns at once and the dialog is never shown.
        Sequence sequence = Main.sequences.getCurrentRecord();
        if (sequence == null)
        {
            return;
        }
        String folder = sequence.getSeqStorageDirPath();
        // A null storage path stops the dialog before it opens. The message names the short
        // description as what is missing.
        if (folder == null)
        {
            JOptionPane.showMessageDialog(MainWindow.singleton,
                    "Give the sequence a short description first: it names the folder of its audio files.",
                    TITLE, JOptionPane.WARNING_MESSAGE);
            return;
        }
        sequenceLabel.setText(sequence.getDescription() + " (" + sequence.getShortDescription() + ")");
        languageLabel.setText(TextUtils.ISO639ToLang(sequence.getLanguage()));
        folderLabel.setText(folder);
        StringBuilder sb = new StringBuilder();
        // Figure indexes are 0-based but numbered from 1 here, so index 0 shows as "01:", the same
        // number as the 01.wav that writeAudioFiles writes for it.
        for (int i = 0; i < Main.appPrefs.getMaxFiguresPerSequence(); i++)
        {
            String text = spokenText(sequence, i);
            if (!text.isEmpty())
            {
                sb.append(String.format("%02d: %s%n", i + 1, text));
            }
        }
        // The trim drops the line separator that %n left after the last entry.
        figuresText.setText(sb.length() == 0 ? "(no figure has a spoken text)" : sb.toString().trim());
        pack();
        setLocationRelativeTo(MainWindow.singleton);
        setVisible(true);
        // Audio is written only when the dialog was closed with OK.
        if (close != CLOSE_OK)
        {
            return;
        }
        try
        {
            // The first figure that fails stops the run. Files written for earlier figures stay in
            // the folder.
            int count = writeAudioFiles(sequence);
            JOptionPane.showMessageDialog(MainWindow.singleton, count + " audio file" + (count == 1 ? "" : "s")
                    + " written to\n" + folder, TITLE, JOptionPane.INFORMATION_MESSAGE);
        }
        catch (IOException | InterruptedException e)
        {
            logger.error("Could not generate the audio files", e);
            JOptionPane.showMessageDialog(MainWindow.singleton, "Could not generate the audio files:\n"
                    + e.getMessage() + "\n\nSpeech needs the espeak-ng program.", TITLE, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Speaks each defined figure's spoken text into NN.wav in the sequence's storage folder; the
     * file of a figure without spoken text is removed, so none is left from an earlier run.
     * @return the number of files written
     */
    private static int writeAudioFiles(Sequence sequence) throws IOException, InterruptedException
    {
        File folder = new File(sequence.getSeqStorageDirPath());
        // The result of mkdirs is not used. The isDirectory check covers both a folder that
        // already existed and one that could not be made.
        folder.mkdirs();
        if (!folder.isDirectory())
        {
            throw new IOException("Cannot create the folder " + folder);
        }
        int count = 0;
        for (int i = 0; i < Main.appPrefs.getMaxFiguresPerSequence(); i++)
        {
            // For example, index 0 gives 01.wav and index 11 gives 12.wav. From index 99 on, the
            // name has three digits.
            File wav = new File(folder, String.format("%02d.wav", i + 1));
            String text = spokenText(sequence, i);
            if (text.isEmpty())
            {
                // Removing the file keeps the folder in step with the current texts.
                Files.deleteIfExists(wav.toPath());
            }
            else
            {
                speak(sequence.getLanguage(), text, wav);
                count++;
            }
        }
        // Listeners are told once per run, after every file. A failing speak throws before this
        // line, so they are not told then.
        Main.voiceRecordChangeNotifier.notifyListeners();
        return count;
    }

    @Override
    protected boolean okayToClose()
    {
        // There is nothing to check before closing.
        return true;
    }

    /** The figure's spoken text, or "" when it has none or the figure is not defined. */
    private static String spokenText(Sequence sequence, int index)
    {
        if (!sequence.getFigureIsDefined(index))
        {
            return "";
        }
        // A null spoken description, or one of only whitespace, counts as empty, so that figure
        // gets no file.
        return Objects.toString(sequence.getFigureSpokenDescription(index), "").trim();
    }

    /**
     * voice is the sequence's language code, given to espeak-ng with -v.
     */
    private static void speak(String voice, String text, File wav) throws IOException, InterruptedException
    {
        // The text goes in on standard input, so a text starting with '-' is not taken for an option.
        Process process = new ProcessBuilder("espeak-ng", "-v", voice, "-w", wav.getPath(), "--stdin")
                .redirectErrorStream(true).start();
        // Closing standard input marks the end of the text for --stdin.
        try (OutputStream stdin = process.getOutputStream())
        {
            stdin.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The output is read before waitFor, so the process cannot block on a full output pipe
        // while this thread waits.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A nonzero exit code becomes an IOException that carries the text and the program's
        // output.
        if (process.waitFor() != 0)
        {
            throw new IOException("espeak-ng -v " + voice + " failed on \"" + text + "\": " + output);
        }
    }

    private static final String TITLE = "Generate Audio Files";
    private static final Logger logger = ScoreLoggerFactory.make();
    private final JLabel sequenceLabel = new JLabel();
    private final JLabel languageLabel = new JLabel();
    private final JLabel folderLabel = new JLabel();
    private final JTextArea figuresText = new JTextArea();
}
