/*
 * Checks SequenceDirUtils, which decides whether a sequence's short description may name its audio
 * folder. Also checks GenerateSpokenAudioDialog, which writes one speech file per figure with
 * spoken text by running the espeak-ng program. Prompts are answered through DialogRobot. Each
 * test starts with an empty Main.sequences and ends by deleting the seqfiles folder that holds the
 * audio folders.
 */
package score.io.sound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.io.SequencesWriter;

/** The folders of extended sequences and their spoken audio files; the prompts are answered by DialogRobot (Xvfb). */
class SequenceDirUtilsTest
{
    @BeforeEach
    void setUp()
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // checkSequenceDir compares names against the sequences in Main, so each test starts from
        // an empty list.
        Main.sequences = new SequenceCollection();
    }

    @AfterEach
    void tearDown() throws IOException
    {
        File seqfiles = new File(SequencesWriter.getDataDir(), "seqfiles");
        if (seqfiles.exists())
        {
            try (Stream<Path> paths = Files.walk(seqfiles.toPath()))
            {
                // Reverse path order puts each folder's contents before the folder itself, so
                // File.delete only ever meets empty folders.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    void refusesInvalidOrTakenNamesAndAcceptsAFreeOne() throws Exception
    {
        Main.sequences.add(sequence("TAKEN"));
        // The current record, whose short description is being changed.
        Main.sequences.add(sequence("MINE"));

        try (DialogRobot robot = new DialogRobot())
        {
            // A slash cannot appear in a folder name, and the refusal message quotes the value.
            assertFalse(SequenceDirUtils.checkSequenceDir("eng", "a/b"));
            robot.await("\"a/b\" cannot name a folder");
            // The lower-case name is refused even though the stored name is "TAKEN" in upper case.
            assertFalse(SequenceDirUtils.checkSequenceDir("eng", "taken"));
            robot.await("\"taken\" is already used");
            assertTrue(SequenceDirUtils.checkSequenceDir("eng", "FREE_1"));
            // Under the language "fra", the same name is accepted.
            assertTrue(SequenceDirUtils.checkSequenceDir("fra", "TAKEN"));
            assertTrue(SequenceDirUtils.checkSequenceDir("eng", "MINE"));
            // Only the two refusals raised a message; the accepted names pass without one.
            assertEquals(2, robot.messages.size(), robot.messages.toString());
        }
    }

    @Test
    void generationWritesOneWavPerSpokenText() throws Exception
    {
        Assumptions.assumeTrue(espeakInstalled(), "espeak-ng is not installed");
        Sequence s = sequence("GEN");
        // Index 0 gives 01.wav, index 1 has an empty spoken text and gives no file, and index 2
        // gives 03.wav, so files are numbered from one.
        figure(s, 0, "Loop", "Loop");
        figure(s, 1, "Roll", "");
        figure(s, 2, "Hammerhead", "-Stall turn, then down");
        Main.sequences.add(s);
        File folder = new File(s.getSeqStorageDirPath());
        folder.mkdirs();
        // A file left from an earlier run for a figure that no longer has a spoken text.
        Files.write(new File(folder, "02.wav").toPath(), new byte[] {1});

        GenerateSpokenAudioDialog dlg = new GenerateSpokenAudioDialog();
        // showDialog blocks until the dialog closes, so a daemon timer presses Enter every 200 ms.
        // Each press is posted to the event thread and sent only while the dialog is showing.
        Timer enter = new Timer(true);
        enter.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Enter on the shown dialog acts as its OK button.
                SwingUtilities.invokeLater(() -> {
                    if (dlg.isShowing())
                    {
                        dlg.keyTyped(new KeyEvent(dlg, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
                    }
                });
            }
        }, 200, 200);
        try (DialogRobot robot = new DialogRobot())
        {
            dlg.showDialog();
            // Two files are written, because the figure with an empty spoken text gets none.
            robot.await("2 audio files written");
        }
        finally
        {
            enter.cancel();
            dlg.dispose();
        }

        String[] names = folder.list();
        Arrays.sort(names);
        // The stale 02.wav is gone.
        assertArrayEquals(new String[] {"01.wav", "03.wav"}, names);
        for (String name : names)
        {
            byte[] wav = Files.readAllBytes(new File(folder, name).toPath());
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
            // A RIFF header marks a WAV file, and the size check tells real speech from the
            // one-byte leftover.
            assertTrue(wav.length > 1000, name + " holds no speech");
        }
    }

    private static Sequence sequence(String shortDesc)
    {
        Sequence s = new Sequence();
        s.setShortDescription(shortDesc);
        s.setLanguage("en");
        return s;
    }

    private static void figure(Sequence s, int index, String desc, String spoken)
    {
        s.setKFactor(index, 10);
        s.setFigureDescription(index, desc);
        s.setFigureSpokenDescription(index, spoken);
    }

    private static boolean espeakInstalled()
    {
        try
        {
            // An exit code of 0 means the program ran. If it cannot be started, or the wait is
            // interrupted, the test is skipped.
            return new ProcessBuilder("espeak-ng", "--version").start().waitFor() == 0;
        }
        catch (IOException | InterruptedException e)
        {
            return false;
        }
    }
}
