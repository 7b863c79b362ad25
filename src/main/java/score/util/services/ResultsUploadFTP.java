/*
 * Walks one FTP session from start to end: it lists the regular files of the reports folder,
 * checks that a host is set, connects, checks the greeting and logs in. It then switches to
 * passive binary transfers, enters (creating where needed) each folder of SPD.FTPUPLOADPATH, and
 * stores the files one by one under their own names. The result flag turns true only once the
 * target folder is reached; a failed store or any IOException clears it. The connection is closed
 * in every case.
 */
package score.util.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;

import score.io._BaseIO;
import score.util.ScoreLoggerFactory;
import score.util.scorepad.SPD;

/**
 * Uploads the contest's static results (the files of its reports folder) by FTP to the server
 * and folder of SPD.FTPUPLOADURL, with SPD.FTPUPLOADUSER and SPD.FTPUPLOADPASS.
 */
public class ResultsUploadFTP
{
    private final static Logger logger = ScoreLoggerFactory.make();

    /**
     * @return true when every file was stored
     */
    public boolean upload()
    {
        // Subfolders are left out. listFiles gives null when the folder is missing or cannot be
        // read.
        File[] files = new File(_BaseIO.getReportsDir()).listFiles(File::isFile);
        if (files == null || files.length == 0)
        {
            logger.warn("There are no results in " + _BaseIO.getReportsDir() + " to upload.");
            return false;
        }
        if (SPD.FTPUPLOADHOST == null || SPD.FTPUPLOADHOST.isEmpty())
        {
            logger.error("No FTP upload URL is set.");
            return false;
        }
        // A missing or non-numeric port gives -1, which selects FTP.DEFAULT_PORT. For example,
        // "2121" connects on 2121, while "" or "abc" uses the default.
        int port = NumberUtils.toInt(SPD.FTPUPLOADPORT, -1);
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(20000);
        boolean ok = false;
        try
        {
            ftp.connect(SPD.FTPUPLOADHOST, port < 0 ? FTP.DEFAULT_PORT : port);
            // A server can accept the TCP connection yet greet with an error reply, so the reply
            // code is checked as well.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
            {
                throw new IOException("Server refused connection: " + ftp.getReplyString());
            }
            if (!ftp.login(SPD.FTPUPLOADUSER, SPD.FTPUPLOADPASS))
            {
                throw new IOException("Login failed: " + ftp.getReplyString());
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // As in an ftp URL, the path's folders are entered one by one from the login folder.
            for (String dir : (SPD.FTPUPLOADPATH == null ? "" : SPD.FTPUPLOADPATH).split("/"))
            {
                if (dir.isEmpty())
                {
                    continue;
                }
                ftp.makeDirectory(dir); // fails harmlessly when it exists
                if (!ftp.changeWorkingDirectory(dir))
                {
                    throw new IOException("Could not open folder " + dir + ": " + ftp.getReplyString());
                }
            }
            // From here a failed store only clears ok, and the loop still tries the remaining
            // files.
            ok = true;
            for (File f : files)
            {
                // The local stream is closed even when the store fails. A file that cannot be
                // opened throws IOException, which ends the whole upload.
                try (InputStream in = new FileInputStream(f))
                {
                    if (ftp.storeFile(f.getName(), in))
                    {
                        logger.debug("Uploaded " + f.getName());
                    }
                    else
                    {
                        ok = false;
                        logger.error("Could not upload " + f.getName() + ": " + ftp.getReplyString());
                    }
                }
            }
            ftp.logout();
            logger.info("Uploaded " + files.length + " results files" + (ok ? "" : " (with errors)")
                    + ". They are at " + SPD.FTPRESULTSURL);
        }
        catch (IOException e)
        {
            ok = false;
            logger.error("FTP upload to " + SPD.FTPUPLOADHOST + " failed: " + e.getMessage());
        }
        finally
        {
            // The disconnect runs whether the upload succeeded or threw, and it is skipped when
            // connect never succeeded.
            if (ftp.isConnected())
            {
                try
                {
                    ftp.disconnect();
                }
                catch (IOException e)
                {
                    logger.debug("Could not disconnect: " + e.getMessage());
                }
            }
        }
        return ok;
    }
}
