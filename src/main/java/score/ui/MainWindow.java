package score.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

import score.Main;
import score.util.ScoreLoggerFactory;
import score.view.connection.ConnectionView;
import score.view.flight.FlightView;
import score.view.pilot.PilotView;
import score.view.sequence.SequenceView;
import score.view.services.ServicesView;

/**
 * Main window of program: user interface.
 */
public final class MainWindow extends JFrame implements WindowListener {

	/**
	 * Reads every manifest on the class path and overrides the version and date only from the one
	 * titled "Score!"; attributes that are absent leave the earlier values in place.
	 */
	public void getBuildDetails() {
		try {
			Enumeration<URL> resources = this.getClass().getClassLoader()
				.getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				Manifest manifest;
				try (InputStream in = resources.nextElement().openStream()) {
					manifest = new Manifest(in);
				}
				String title = manifest.getMainAttributes().getValue("Implementation-Title");
				if (title != null)
				{
					if (title.equals("Score!")) {
						String version = manifest.getMainAttributes().getValue("Implementation-Version");
						if (version != null) {
							Main.VERSION = version;
						}
						String date = manifest.getMainAttributes().getValue("Built-Date");
						if (date != null) {
							Main.DATE = date;
						}
					}
				}
			}
		} catch (IOException e) {
			// do nothing
		}
	}
	
	public MainWindow() {
		// Runs before the menu is built, so About shows the manifest version when there is one.
		getBuildDetails();
		setTitle("Score!");
		setSize(1500, 900);
		mainWindowSize = getSize();

		// Try to put this window in a decent place.
		Point p = ScreenUtils.locationFor(this);
		setLocation(p.x, p.y);

		addWindowListener(this);
		Container contents = getContentPane();

		sequenceView = new SequenceView();
		pilotView = new PilotView();
		flightView = new FlightView();
		servicesViewLoaded = false;
		// Records the current size on each resize.
		mainWindowAdapter = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				mainWindowSize = getSize();
			}
		};

		JTabbedPane jtp = new JTabbedPane(JTabbedPane.BOTTOM);
		jtp.addTab("Set Up Sequences", contentWrapper(sequenceView));
		jtp.addTab("Set Up Pilots", contentWrapper(pilotView));
		// With the services tab on, the tab order is Sequences, Pilots, Connections, Flight
		// Scores, Services; otherwise it is Sequences, Pilots, Flight Scores.
		if (Main.appPrefs.getLoadServicesTab()) {
			connectionView = new ConnectionView();
			jtp.addTab("Connections", contentWrapper(connectionView));
		} else {
			connectionView = null;
		}
		jtp.addTab("Enter Flight Scores", contentWrapper(flightView));
		if (Main.appPrefs.getLoadServicesTab()) {
			servicesView = new ServicesView();
			jtp.addTab("Services", contentWrapper(servicesView));
			servicesViewLoaded = true;
		} else {
			servicesView = null;
		}
		
		addComponentListener(mainWindowAdapter);
		
		// Opens on the first tab that still needs setup. With no sequences it opens Sequences,
		// with no pilots it opens Pilots, otherwise Flight Scores, which is index 3 or 2 depending
		// on whether Connections was inserted before it.
		if (Main.sequences.size() == 0) {
			jtp.setSelectedIndex(0);
		} else if (Main.pilots.size() == 0) {
			jtp.setSelectedIndex(1);
		} else if (Main.appPrefs.getLoadServicesTab()) {
			jtp.setSelectedIndex(3);
		} else {
			jtp.setSelectedIndex(2);
		}

		contents.add(jtp);

		// The listener is added after the initial selection, so choosing the opening tab does not
		// trigger a refresh.
		jtp.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				logger.trace("Tab selected: " + jtp.getTitleAt(jtp.getSelectedIndex()));
				// We change listen to the state change, but to trigger re-draw of the contents, instead of the
				// creation of the upper-level panel, we have a manual refresh listener on each view.
				switch (jtp.getTitleAt(jtp.getSelectedIndex())) {
				case "Enter Flight Scores":
					flightView.doRefresh();
					break;
				case "Connections":
					connectionView.doRefresh();
					break;
				case "Set Up Pilots":
					// Flights entered since may now lock the primary ID (see Change...).
					pilotView.handleRecordChange();
					break;
				}
			}
		});
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setJMenuBar(new MainMenu());
		setVisible(true);
		// The static handle is set only after the window is visible, so code that reads it during
		// construction sees null or the previous window.
		MainWindow.singleton = this;
		refreshTitle();
	}

	public void refreshTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append("Score! :: ");
		sb.append(Main.contestPrefs.getContestName());
		sb.append(" (data/" + Main.appPrefs.getCurrentContestSlug() + ")");
		this.setTitle(sb.toString());
	}

	private JComponent contentWrapper(JPanel panel) {
		JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
		wrapper.add(panel);

		return new JScrollPane(wrapper);
	}

	/**
	 * Exit the program.
	 *
	 * @param e Ignored.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		Main.quit();
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}
	
	/**
	 * After loading another contest's data, refresh the views to display it.
	 */
	public void refreshViews() {
		// Views are refreshed in flight, pilot, sequence order. Connections has no record-change
		// refresh here; it reloads when its tab is selected.
		flightView.handleRecordChange();
		pilotView.handleRecordChange();
		sequenceView.handleRecordChange();
		if (servicesView != null) {
			servicesView.handleRecordChange();
		}
	}

	/** Slf4j. */
	private static final Logger logger = ScoreLoggerFactory.make();

	/** Tabbed pane for the flight entry panel. */
	private final FlightView flightView;

	/** Tabbed pane for the pilot information. */
	private final PilotView pilotView;

	/** Tabbed pane for the sequence information. */
	private final SequenceView sequenceView;

	/** Tabbed pane for the services information. */
	private final ServicesView servicesView;

	/** Optional tabbed pane for the connections. */
	private final ConnectionView connectionView;

	private ComponentAdapter mainWindowAdapter;
	
	public static MainWindow singleton;

	public Dimension mainWindowSize;
	
	public static Boolean servicesViewLoaded;
	
} // end class MainWindow
