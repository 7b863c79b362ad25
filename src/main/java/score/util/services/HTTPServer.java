package score.util.services;

import java.io.IOException;

import javax.servlet.MultipartConfigElement;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.slf4j.Logger;

import score.io._BaseIO;
import score.util.ScoreLoggerFactory;
import score.util.scorepad.SPD;
import score.util.scorepad.ScorePadImport;

/**
 * The contest's web server (embedded Jetty), used by the ScorePad tablets and the results pages:
 * <ul>
 * <li>/scorepadupload: ScorePad uploads (UploadServlet), saved under the startup folder;</li>
 * <li>/scorepad/merge?mode=data: the merged ScorePad flight files as XML (ScorePadImport);</li>
 * <li>/html/ and /pilotphoto/: SPD.STATICHTMLDIR and SPD.PILOTIMAGEDIR;</li>
 * <li>/: SPD.REPORTSDIR, or SPD.DISABLEDDIR when the results server is turned off.</li>
 * </ul>
 * HTTP listens on httpPort on all interfaces; with SSL, HTTPS also listens on httpsPort with the
 * contest's data/&lt;slug&gt;/keystore.jks (store and key password KEYSTORE_PASSWORD).
 */
public class HTTPServer
{
    private final static Logger logger = ScoreLoggerFactory.make();

    public static String httpPort = SPD.SRV_HTTP_PORT;
    public static String httpsPort = SPD.SRV_HTTPS_PORT;

    /** A server is only made when this is set (ServicesView sets it). */
    public static boolean createServer = false;

    public static final String KEYSTORE_PASSWORD = "changeit";

    private static Server server = null;

    /**
     * Starts a new server with the current ports and options.
     *
     * @return true only when the server is listening (also when it already was)
     */
    public static synchronized boolean startServer(boolean ssl)
    {
        // This check comes before createServer, so a server that is already running still counts
        // as listening.
        if (server != null && server.isStarted())
        {
            logger.warn("Web server already started.");
            return true;
        }
        if (!createServer)
        {
            logger.warn("Web server creation is turned off.");
            return false;
        }
        // A fresh Server is built on every start, so changes to the ports and folders take effect
        // at the next start.
        Server srv = new Server();
        try
        {
            // A port that is not a number makes parseInt throw here. The catch below turns that
            // into a false return.
            srv.setConnectors(makeConnectors(srv, ssl));
            srv.setHandler(makeContext());
            srv.start();
            // A connector that did not open its port counts as a failed start.
            for (Connector c : srv.getConnectors())
            {
                // makeConnectors only makes ServerConnectors, so this cast holds.
                if (!((ServerConnector) c).isOpen())
                {
                    throw new IOException("Port " + ((ServerConnector) c).getPort() + " is not open.");
                }
            }
            // Only a fully started server is kept. On failure, server keeps its previous value.
            server = srv;
            logger.info("Web server listening on port " + httpPort + (ssl ? " and on port " + httpsPort + " (SSL)." : "."));
            return true;
        }
        catch (Exception e)
        {
            logger.error("Could not start web server: " + e.getMessage());
            try
            {
                // Stopping the half-started server releases any port that did open, for example
                // the HTTP port when HTTPS failed.
                srv.stop();
            }
            catch (Exception ex)
            {
                logger.debug("Could not stop the failed web server: " + ex.getMessage());
            }
            return false;
        }
    }

    /**
     * @return true when no server is running any more
     */
    public static synchronized boolean stopServer()
    {
        if (server == null)
        {
            return true;
        }
        try
        {
            server.stop();
            // The server is cleared only after a clean stop. If stop throws, it is kept and false
            // is returned.
            server = null;
            logger.info("Web server stopped.");
            return true;
        }
        catch (Exception e)
        {
            logger.error("Could not stop web server: " + e.getMessage());
            return false;
        }
    }

    private static Connector[] makeConnectors(Server srv, boolean ssl)
    {
        ServerConnector http = new ServerConnector(srv);
        http.setPort(Integer.parseInt(httpPort.trim()));
        if (!ssl)
        {
            return new Connector[] { http };
        }
        SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
        sslContextFactory.setKeyStorePath(_BaseIO.getDataDirFilename("keystore.jks", false));
        sslContextFactory.setKeyStorePassword(KEYSTORE_PASSWORD);
        HttpConfiguration httpsConfig = new HttpConfiguration();
        // SecureRequestCustomizer marks requests on this connector as secure, with the https
        // scheme, for the servlets.
        httpsConfig.addCustomizer(new SecureRequestCustomizer());
        // "http/1.1" names the protocol spoken inside TLS. The SSL factory passes the decrypted
        // bytes to the HttpConnectionFactory that follows it.
        ServerConnector https = new ServerConnector(srv,
                new SslConnectionFactory(sslContextFactory, "http/1.1"),
                new HttpConnectionFactory(httpsConfig));
        https.setPort(Integer.parseInt(httpsPort.trim()));
        return new Connector[] { http, https };
    }

    private static ServletContextHandler makeContext()
    {
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        // The resource base is chosen when the server is built. Toggling
        // SPD.OPTENABLERESULTSSERVER changes it only at the next start.
        context.setResourceBase(SPD.OPTENABLERESULTSSERVER ? SPD.REPORTSDIR : SPD.DISABLEDDIR);

        // UploadServlet writes its parts to paths relative to the multipart location.
        MultipartConfig mc = UploadServlet.class.getAnnotation(MultipartConfig.class);
        ServletHolder upload = context.addServlet(UploadServlet.class, "/scorepadupload");
        upload.getRegistration().setMultipartConfig(new MultipartConfigElement(SPD.STARTUPDIR,
                mc.maxFileSize(), mc.maxRequestSize(), mc.fileSizeThreshold()));

        context.addServlet(MergeServlet.class, "/scorepad/merge");
        addFolder(context, "/html", SPD.STATICHTMLDIR);
        addFolder(context, "/pilotphoto", SPD.PILOTIMAGEDIR);
        // This serves the context's resource base. The more specific mappings above take their own
        // paths first.
        context.addServlet(DefaultServlet.class, "/");
        return context;
    }

    private static void addFolder(ServletContextHandler context, String path, String folder)
    {
        // Each folder needs its own holder, because resourceBase is an init parameter of the
        // holder.
        ServletHolder holder = new ServletHolder(path, DefaultServlet.class);
        holder.setInitParameter("resourceBase", folder);
        // Only the path after the mapping is looked up, so /html/a.css reads a.css in the folder,
        // not html/a.css.
        holder.setInitParameter("pathInfoOnly", "true");
        context.addServlet(holder, path + "/*");
    }

    /**
     * GET ?mode=data merges the ScorePad flight files and answers the merged XML; 404 when there
     * is nothing to merge.
     */
    public static class MergeServlet extends HttpServlet
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            // A missing mode or any value other than "data" gets 400.
            if (!"data".equals(request.getParameter("mode")))
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown mode.");
                return;
            }
            String message;
            String output;
            // The merge and the reading of its output happen under one lock, so two requests
            // through here cannot interleave between them.
            synchronized (ScorePadImport.class)
            {
                message = ScorePadImport.doMerge();
                output = ScorePadImport.getLastOutput();
            }
            if (message == null)
            {
                logger.warn("ScorePad merge found no flight files.");
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No ScorePad flight files to merge.");
                return;
            }
            logger.info("ScorePad merge: " + message);
            response.setContentType("text/xml");
            // The encoding is set before getWriter, which fixes the writer's charset when it is
            // first obtained.
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print(output);
        }
    }
}
