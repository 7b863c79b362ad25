/*
 * Accepts a multipart POST and saves its "file" part under the scorepad upload directory. The loop
 * over the parts collects three form fields: an optional subdirectory name, the file, and a backup
 * flag. Only after all parts are read does it choose the target, which is the base directory or
 * one level below it. The stored name may be prefixed with a minute-resolution timestamp so an
 * earlier upload with the same name is not overwritten. A request without a file part gets HTTP
 * 400.
 */
package score.util.services;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;
import score.util.scorepad.SPD;

/**
 * Parts above 2 MB are buffered on disk by the container; a single file above 10 MB or a request
 * above 50 MB makes getParts() fail.
 */
@WebServlet("/scorepadupload")
@MultipartConfig(fileSizeThreshold = 1024 * 1024 * 2, // 2 MB
        maxFileSize = 1024 * 1024 * 10, // 10 MB
        maxRequestSize = 1024 * 1024 * 50) // 50 MB
public class UploadServlet
        extends HttpServlet
{

    private final static Logger logger = ScoreLoggerFactory.make();

    private static final long serialVersionUID = 6985644483324518410L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        Part filePart = null;
        String uploadType = "";
        boolean keepBackup = false;
        String keepBackupValue = null;
        String fileName = "unknown_filename.dat";

        for (Part part : request.getParts())
        {
            logger.debug("FoundPart: " + part.getName());
            if (part.getName().equals("uploadtype"))
            {
                // keep only the last path element, and not "..", so the target stays inside the upload directory
                uploadType = new File(inputStreamToString(part.getInputStream())).getName();
                // File.getName() turns "a/b" into "b" but leaves ".." intact, so ".." is mapped to
                // empty, which selects the base directory.
                uploadType = uploadType.equals("..") ? "" : uploadType;
                logger.debug("Uploadtype is " + uploadType);
            }
            else if (part.getName().equals("file"))
            {
                // The client's name is cut to its last path element, so "dir/scores.dat" is saved
                // as "scores.dat".
                fileName = new File(extractFileName(part)).getName();
                logger.info("Received file:" + fileName);
                filePart = part;
            }
            else if (part.getName().equals("keepbackup"))
            {
                keepBackupValue = inputStreamToString(part.getInputStream());
                logger.debug("Keepbackup:" + keepBackupValue);
                // Any case of "true" enables the backup name; any other value, including an empty
                // part, disables it, and the last such part wins.
                if (keepBackupValue.toUpperCase().equals("TRUE"))
                {
                    keepBackup = true;
                }
                else
                {
                    keepBackup = false;
                }
            }
            else
            {
                logger.debug("Part: -" + part.getName() + "- does not look like a file.");
            }

        }

        if (filePart == null)
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No file part.");
            return;
        }

        // constructs path of the directory to save uploaded file
        File fileSaveDir = new File(SPD.BASEUPLOADDIR);
        logger.debug("Base Dir Path:" + fileSaveDir.getPath());
        if (!fileSaveDir.exists())
        {
            // mkdir creates only this one directory, not missing parents.
            fileSaveDir.mkdir();
        }

        String finalFileName;
        if ( keepBackup )
        {
            // With the backup flag, "scores.dat" is stored as "<yyyyMMdd_HHmm>_scores.dat"; two
            // such uploads of one name within the same minute share a target name.
            finalFileName = getCurrentTime().concat("_").concat(fileName);
        }
        else 
        {
            finalFileName = fileName;
        }


        if (uploadType.length() > 0)
        {
            fileSaveDir = new File(SPD.BASEUPLOADDIR + File.separator + uploadType);
            logger.debug("Final Dir Path:" + fileSaveDir.getPath());
            if (!fileSaveDir.exists())
            {
                fileSaveDir.mkdir();
            }
            filePart.write(SPD.BASEUPLOADDIRNAME + File.separator + uploadType + File.separator + finalFileName);
        }
        else
        {
            logger.debug("Final Dir Path:" + fileSaveDir.getPath());
            filePart.write(SPD.BASEUPLOADDIRNAME + File.separator + finalFileName);
        }

        response.setContentType("text/plain");
        response.getWriter().println("Upload successful.");
    }

    /**
     * Extracts file name from HTTP header content-disposition
     */
    private String extractFileName(Part part)
    {
        String contentDisp = part.getHeader("content-disposition");
        String[] items = contentDisp.split(";");
        for (String item : items)
        {
            if (item.trim().startsWith("filename"))
            {
                // For ` filename="a.dat"`, indexOf("=") + 2 skips the equals sign and opening
                // quote and length() - 1 drops the closing quote, leaving a.dat; a header without
                // a filename item yields "".
                return item.substring(item.indexOf("=") + 2, item.length() - 1);
            }
        }
        return "";
    }

    public static String inputStreamToString(InputStream is)
            throws IOException
    {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
        {
            // Lines are rejoined with the platform separator, so a trailing newline is dropped and
            // "true\n" reads as "true". The stream is closed, and bytes are decoded with the
            // default charset.
            return br.lines().collect(Collectors.joining(System.lineSeparator()));
        }
    }

    public static String getCurrentTime()
    {
        return new SimpleDateFormat("yyyyMMdd_HHmm").format(Calendar.getInstance().getTime());
    }

}
