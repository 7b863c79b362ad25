/*
 * Answers UDP discovery requests on a background thread so clients can find this contest and
 * register devices. UDPServer keeps at most one agent thread. start() creates it unless one
 * exists, and stop() interrupts it and waits up to three seconds before dropping it. The agent
 * reads datagrams on port 9876 and replies to the sender's host on port 9877. Each reply either
 * gives the contest name and HTTP port, or echoes the text back after an announced device is
 * recorded as a flight line in Main.flightlines, or simply echoes the text.
 */
package score.util.services;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;

import score.Main;
import score.core.flightline.FlightLine;
import score.util.ScoreLoggerFactory;

public class UDPServer
{
    /**
     * Null while stopped; set by start() and cleared by stop(). This reference, not whether the
     * thread is still alive, decides whether start() makes a new agent.
     */
    Thread thread = null;
    private final static Logger logger = ScoreLoggerFactory.make();

    public boolean start()
    {
        if (thread != null) 
        {
            logger.warn("Discovery Server already started.");
            return true;
        }
        thread = new Thread(new DiscoveryAgent());
        thread.start();
        logger.info("Discovery Server started.");
        return true;
    }

    public boolean stop()
    {
        if (thread == null)
        {
            logger.info("Discovery Server already stopped.");
            return true;
        }
        thread.interrupt();
        try
        {
            // The agent sees the interrupt within a second and closes port 9876, so that a new
            // start can listen on it again.
            thread.join(3000);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag swallowed by join; stop then still clears the reference
            // and reports success.
            Thread.currentThread().interrupt();
        }
        thread = null;
        logger.info("Discovery Server stopped.");
        return true;
    }

    public static class DiscoveryAgent implements Runnable {

        DatagramSocket serverSocket = null;

        @Override
        public void run()
        {
            // Create a DatagramSocket to listen on port 9876
            try
            {
                serverSocket = new DatagramSocket(9876);
                byte[] receiveData = new byte[1024];
                DatagramPacket receivePacket = new DatagramPacket(receiveData,
                        receiveData.length);
                while (true)
                {
                    // Thread.interrupted() clears the flag; the thrown exception only jumps to the
                    // handler that closes the socket and ends run().
                    if (Thread.interrupted())
                        throw new InterruptedException();

                    serverSocket.setSoTimeout(1000);

                    try
                    {
                        serverSocket.receive(receivePacket);

                        // getData() returns the whole buffer, so trim() strips the zero bytes left
                        // after the message as well as surrounding whitespace.
                        String sentence = new String(receivePacket.getData(), StandardCharsets.ISO_8859_1).trim();
                        InetAddress IPAddress = receivePacket.getAddress();
                        logger.info("UDP data from " + IPAddress.getHostAddress() + ": " + sentence);
                        // Replies always go to port 9877 on the sender's host, not to the port the
                        // request came from.
                        int port = 9877;
                        byte[] sendData;
                        // Padding guarantees substring(0, 8) below cannot throw: "ADDRESS" trimmed
                        // to seven characters becomes "ADDRESS" plus eight spaces, whose first
                        // eight characters match the "ADDRESS " case.
                        if ( sentence.length() < 8 ) {
                            sentence = sentence.concat( "        ");
                        }
                        switch (sentence.substring(0, 8)) 
                        {
                            case "ADDRESS ":
                                String contestName = Main.contestPrefs.getContestName();
                                sentence = contestName + "\n" + HTTPServer.httpPort + "\n";
                                logger.info("UDP response sent to " + IPAddress.getHostAddress() + ":" + port);
                                break;
                            case "ANNOUNCE":
                                String[] deviceDetails = sentence.substring(8).trim().split("\\|");
                                if (deviceDetails.length < 5)
                                {
                                    logger.warn("Malformed device announcement from " + IPAddress.getHostAddress());
                                    // break leaves only the switch, so a malformed or non-numeric
                                    // announcement is still echoed back below like any other
                                    // message.
                                    break;
                                }
                                Integer deviceId;
                                try
                                {
                                    deviceId = Integer.valueOf(deviceDetails[1]);
                                }
                                catch (NumberFormatException nfe)
                                {
                                    logger.warn("Invalid device id in announcement from " + IPAddress.getHostAddress());
                                    break;
                                }
                                logger.info("Device Announcement: " + deviceDetails[0] +
                                        " Id:" + deviceDetails[1] + " found on address: " + IPAddress.getHostAddress());
                                logger.info( "This device is available at:" + deviceDetails[2] + "://" + deviceDetails[3] + ":" + deviceDetails[4]);
                                FlightLine fl = new FlightLine( deviceId, deviceDetails[2] + "://" + deviceDetails[3] + ":" + deviceDetails[4]);
                                // The flight list's addIfUnseen receives the new FlightLine; the
                                // announcement text itself is then echoed to the device.
                                Main.flightlines.addIfUnseen(fl);                                
                                break;
                            default:
                                break;
                        }
                        // For every case except ADDRESS the reply is the text received, possibly
                        // space-padded, encoded with the platform default charset.
                        sendData = sentence.getBytes();

                        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);
                        serverSocket.send(sendPacket);

                        // clear the receive buffer
                        Arrays.fill(receiveData, (byte) 0);

                    }
                    catch (SocketTimeoutException e)
                    {
                    }
                }
            } 

            catch ( InterruptedException iex )
            {
                serverSocket.close();
                serverSocket = null;
            }
            catch (IOException exbind )
            {
                // Reached when binding to port 9876 fails or a send or receive fails; the socket
                // is null only if the bind itself failed, and the agent thread ends here.
                if (serverSocket != null)
                    serverSocket.close();
                logger.error("Discovery Server stopped: " + exbind.getMessage());
            }
        }
    }
}
