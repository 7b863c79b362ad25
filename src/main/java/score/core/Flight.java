package score.core;

import java.text.NumberFormat;
import java.util.Objects;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

public class Flight extends _BaseObject {
	private static final Logger logger = ScoreLoggerFactory.make();
	
	public static final char BOX_ERR_CHAR = 'X';
	public static final char box_err_char = 'x';
	public static final char BREAK_ERR_CHAR = 'B';
	public static final char break_err_char = 'b';
	public static final char NOT_OBSERVED_CHAR = 'N';
	public static final char not_observed_char = 'n';
	public static final String COMMENT_INDICATOR = " +";
	/** Minimum free-style flight duration to get full scores. */
	public static final int MIN_FREESTYLE_DURATION = (3 * 60) + 30;  // 3:30
	/** Baseline free-style flight duration for max (4:00) score. */
	public static final int BASELINE_FREESTYLE_DURATION = (4 * 60);   // 4:00
	private static final int PERFECT_SCORE = 10;

	private Integer flightId;						// automatically generated primary key
	private String pilotPrimaryId;					// pilot primary ID
	private Types type;							// flight type
	private int roundNumber;						// round number
	private int sequenceNumber;					// sequence number
	private int judgeNumber;						// judge number
	private int flightLine;							// flight line
	private boolean missingPilotPanel;				// true if scale pilot and they lost their panel.
	private int durationSeconds;					// flight duration, in seconds (for computing free-style bonus)
	private String comment;						// user assigned comment
	private long startTime;							// the official flight start time
	private long finishTime;							// the official flight finish time
	private FlightFigure figures[];					// the score entry for each figure.

	private static NumberFormat nfNN = NumberFormat.getNumberInstance();
	private static NumberFormat nf1 = NumberFormat.getNumberInstance();
	private static NumberFormat nf01 = NumberFormat.getNumberInstance();
	private static NumberFormat nf3 = NumberFormat.getNumberInstance();
	static {
		nfNN.setMinimumIntegerDigits(2);
		nfNN.setMaximumIntegerDigits(2);
		nf1.setMinimumFractionDigits(1);
		nf1.setMaximumFractionDigits(1);
		nf01.setMinimumFractionDigits(0);
		nf01.setMaximumFractionDigits(1);
		nf3.setMinimumFractionDigits(3);
		nf3.setMaximumFractionDigits(3);

	}

	/**
	 * Create a new empty flight record.
	 */
	public Flight() {
		
		super(Main.flightFieldChangeNotifier);
		reset();
	}

	/**
	 * Clear flight to initial values (blank).
	 */
	public void reset()
	{
		flightId = null;
		pilotPrimaryId = "";
		type = Types.values()[0];
		roundNumber = 1;
		sequenceNumber = 1;
		judgeNumber = 1;
		missingPilotPanel = false;
		durationSeconds = 0;
		comment = "";
				
		// The array is sized once from the preference; a later change to that preference does not
		// resize existing flights.
		figures = new FlightFigure[Main.appPrefs.getMaxFiguresPerSequence()];
    // A blank flight is marked dirty so that it still gets saved.
    setDirty(true);
    notifyFieldChangeListeners();
	}
	
	public Integer getFlightId() { return flightId; }
	public void setFlightId(Integer flightId) { this.flightId = flightId; }

	/**
	 * Get the primary Pilot ID for this flight.
	 * @return The primary ID.
	 */
	public String getPilotPrimaryId() { return pilotPrimaryId; }
	
	/**
	 * Set the pilot ID for this flight.
	 * @param primaryId New pilot primary ID.
	 */
	public void setPilotId(String primaryId) {
		// Throws NullPointerException if pilotPrimaryId is null; reset() sets it to "" for that
		// reason.
		if (!pilotPrimaryId.equals(primaryId)) {
			this.pilotPrimaryId = primaryId;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}
		
	/**
	 * Get flight type.
	 * @return flight type.
	 */
	public Types getType() { return this.type; }
	
	/**
	 * Set the flight type for this flight.
	 * @param type The new flight type.
	 */
	public void setType(Types type) {
		if (type != this.type) {
			this.type = type;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}
	
	public int getRoundNumber() { return this.roundNumber; }
	public void setRoundNumber(int roundNumber) {
		if (roundNumber != this.roundNumber) {
			this.roundNumber = roundNumber;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}

	public int getSequenceNumber() { return this.sequenceNumber; }
	public void setSequenceNumber(int sequenceNumber) {
		if (sequenceNumber != this.sequenceNumber) {
			this.sequenceNumber = sequenceNumber;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}

	public int getJudgeNumber()
	{
		return this.judgeNumber;
	}


	public void setJudgeNumber(int judgeNumber)
	{
		if (judgeNumber != this.judgeNumber) {
			this.judgeNumber = judgeNumber;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}


	/**
	 * Get the pilot's division.
	 * @return The pilot's division, or null if it cannot be determined.
	 */
	public Divisions getDivision()
	{
		// Division, sequence and penalties all come from the pilot's first division only.
		Pilot pilot = Main.pilots.search(pilotPrimaryId);
		return ((pilot == null) ? null : pilot.getFirstDivision());
	}


	public Sequence getSequence() {
		return Main.sequences.search(getDivision(),type,roundNumber);
	}


	/**
	 * Return pilot panel status.
	 * @return false if the missing pilotPanel flag is not applicable.
	 */
	public boolean getMissingPilotPanel()
	{
		// The stored flag only counts for a known pilot whose first division requires scale; if
		// the pilot is not found, the stored flag is returned as is.
		Pilot pilot = Main.pilots.search(pilotPrimaryId);
		
		if( (pilot != null) && (!pilot.getFirstDivision().requiresScale()))
			return false;

		return missingPilotPanel;
	}


	/**
	 * Flag the pilot as having lost their pilot panel.
	 * @param value lost pilot panel flag (true if pilot panel is lost).
	 */
	public void setMissingPilotPanel(boolean value)
	{
		if (value != this.missingPilotPanel) {
			this.missingPilotPanel = value;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}

	
	
	/**
	 * Return flight free-style duration (in seconds).
	 * @return flight duration in seconds (total time aloft), or 0 if not set.
	 */
	public int getDurationSeconds() { return durationSeconds; }
	
	
	/**
	 * Return the duration in mm:ss format.
	 * @return duration as a String in mm:ss format.
	 */
	public String getFormattedDurationTime() {
		// For example, 215 s prints as "3:35" and 65 s as "1:05"; minutes are not padded.
		int t = durationSeconds;
		StringBuffer s = new StringBuffer(String.valueOf(t / 60));
		s.append(":");
		t %= 60;
		if (t < 10) s.append("0");
		s.append(String.valueOf(t));
		return s.toString();
	}
	
	/**
	 * Set flight duration (in seconds).
	 * @param seconds New duration for this flight.
	 */
	public void setDurationSeconds(int seconds) {
		if (seconds != this.durationSeconds) {
			this.durationSeconds = seconds;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}
	
	
	/**
	 * Set the flight duration using string input.
	 * @param input The flight duration, in forms m:ss, m.ss, mss, mmss or m (minutes only).
	 * @throws IllegalArgumentException if there is an invalid character in the string.
	 */
	public void setDuration(String input) throws IllegalArgumentException {
		StringBuilder firstPart = new StringBuilder();
		StringBuilder secondPart = new StringBuilder();
		
		boolean foundPunctuation = false;
		int n = input.length();
		for (int i=0; i < n; i++) {
			char c = input.charAt(i);
			// Only the first ':' or '.' is a separator; a second one falls through to the digit
			// check and throws.
			if ((c == ':' || c == '.') && (foundPunctuation == false)) {
				foundPunctuation = true;
			}
			else if (!TextUtils.isDigit(c)) {
				throw new IllegalArgumentException("invalid character: '" + c + "'");
			}
			else if (foundPunctuation) {
				secondPart.append(c);
			}
			else {
				firstPart.append(c);
			}
		}
		
		int minutes=0,seconds=0;
		try {
			if (foundPunctuation) {
				minutes = Integer.parseInt(firstPart.toString());
				seconds = Integer.parseInt(secondPart.toString());
			}
			else if (firstPart.length() > 0) {
				minutes = Integer.parseInt(firstPart.toString());
				// Three or more digits without punctuation: the last two digits are the seconds.
				if (firstPart.length() >= 3) {
					seconds = minutes % 100;
					minutes /= 100;
				}
			}
		} 
		catch(Exception e) {}
		
		// A single digit after the separator is read as tenths of a minute's seconds field, so
		// "3:5" gives 3 min 50 s rather than 3 min 5 s.
		if (secondPart.length() == 1) seconds *= 10;
		
		int totalSeconds = (minutes * 60) + seconds;
		if (this.durationSeconds != totalSeconds) {
			this.durationSeconds = totalSeconds;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}
	
	
	/**
	 * Get the user set comment for this flight.
	 * @return the user set comment for this flight (blank if unset).
	 */
	public String getComment() { return comment; }


	/**
	 * Set the comment for this flight.
	 * @param newComment The new comment for this flight.
	 */
	public void setComment(String newComment)
	{
		if( newComment == null)
			return;
		if( !newComment.equals( comment ) ) {
			comment = newComment ;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}

	
	/**
	 * Return the sum of this flight (all figures, with k equal 1)
	 * @return The simple sum of the flight.
	 */
	public double getSimpleSum() {
		// Scores are held in tenths and summed as ints, then divided by 10 only at the end; for
		// example, 85 + 90 = 175 gives 17.5.
		int scaledSum = 0;
		for (int i=0; i < figures.length; i++) {
			if (figures[i] == null) continue;
			int scaled = getScaledScore(i);
			scaledSum += scaled;
		}
		return scaledSum / (double)PERFECT_SCORE;
	}

	
	/**
	 * Return the sum of this flight (K factored sum).
	 * @return The K-factored sum of the flight. If the sequence is undefined, return simple sum.
	 */
	public double getKFactoredSum() {
		Sequence sequence = getSequence();
		if (sequence == null) return getSimpleSum();
		
		int scaledSum = 0;
		for (int i=0; i < figures.length; i++) {
			if (figures[i] == null) continue;
			// Each figure's tenths score is multiplied by the sequence's K for that index; unset
			// figures add nothing.
			int kFactor = sequence.getKFactor(i);
			int scaled = getScaledScore(i);
			int kFactoredAndScaled = kFactor * scaled;
			scaledSum += kFactoredAndScaled;
		}
		return scaledSum / (double)PERFECT_SCORE;
	}
	
	
	/**
	 * Return the number of box errors.
	 * @return The number of box errors.
	 */
	public int getBoxCount() {
		int count = 0;
		for (int i=0; i < figures.length; i++) {
			if (figures[i] == null) continue;
			if (figures[i].getBoxError()) count += 1;
		}
		return count;
	}
	
	
	/**
	 * Return the number of break errors.
	 * @return The number of break errors.
	 */
	public int getBreakCount() {
		int count = 0;
		for (int i=0; i < figures.length; i++) {
			if (figures[i] == null) continue;
			if (figures[i].getBreakError()) count += 1;
		}
		return count;
	}
	
	/**
	 * Get the number of points deducted.
	 * @return The number of deducted points (currently = getKFactoredSum - getPointsEarned).
	 */
	public double getPointsDeducted() {
		Pilot pilot = Main.pilots.search(pilotPrimaryId);
		if (pilot == null) return 0;
		return getKFactoredSum() - getPointsEarned();
	}
	 
	/**
	 * Return the number of points earned.
	 * @return The number of earned points (K-factored sum minus box and break penalties).
	 */
	public double getPointsEarned() {
		Pilot pilot = Main.pilots.search(pilotPrimaryId);
		if (pilot == null) return 0;
		double points = getKFactoredSum();
		
		// Free-style flights have no box or break penalties.
		if (this.type != Types.FREESTYLE) {
			double boxPenalty = getBoxCount() * pilot.getFirstDivision().getBoxPenalty();
			points -= boxPenalty;

			double breakPenalty = getBreakCount() * pilot.getFirstDivision().getBreakPenalty();
			points -= breakPenalty;
		}
		
		// The 1% panel cut comes after box and break penalties, so it scales the already reduced
		// score.
		if (pilot.getFirstDivision().requiresScale() &&  missingPilotPanel) {
			points *= 0.99;  // take 1% off the scaled flight score for losing pilot panel
		}
		
		
		// Free-style scores are scaled by the shortest nonzero duration among all flights of this
		// pilot and round; for example, a minimum of 180 s multiplies points by 180/240 = 0.75. No
		// scaling is done at 210 s (3:30) or more, or when no flight has a duration.
		if (type == Types.FREESTYLE) {
			// Get the min and max durations
			int minDurationSeconds = 999;
			int maxDurationSeconds = -1;
			int flightCount = Main.flights.size();
			for (int i=0; i < flightCount; i++) {
				Flight f = Main.flights.get(i);
				// Examine only the flights for this round/pilot
				if (Objects.equals(f.getPilotPrimaryId(), getPilotPrimaryId()) && (f.getRoundNumber() == getRoundNumber()) && (f.getDurationSeconds() != 0)) {
					int t = f.getDurationSeconds();
					minDurationSeconds = Math.min(minDurationSeconds, t);
					maxDurationSeconds = Math.max(maxDurationSeconds, t);
				}
			}
			// minDurationSeconds <= maxDurationSeconds only holds if at least one flight matched,
			// because the starting values are 999 and -1.
			if ((minDurationSeconds <= maxDurationSeconds) && (minDurationSeconds < MIN_FREESTYLE_DURATION)) {
				// scale all duration times by minimum time.
				points *= minDurationSeconds / (double)BASELINE_FREESTYLE_DURATION;
			}
		} 
				
		// Penalties can push the score below zero, and it is clamped to 0 here.
		points = Math.max(points, 0);
		return points;
	}

	
	/**
	 * Get the formatted points string.
	 * @return Points, formatted to 1 or 3 decimal places (depending on scale scores).
	 */
	public String getFormattedPointsEarned() {
		double points = this.getPointsEarned();
		if (Main.contestPrefs.getScaleFlightScores()) 
			return nf1.format(points);
		else
			return nf3.format(points);
	}

	
	/**
	 * Get the maximum points possible.
	 * @return The maximum available points for this flight.
	 */
	public int getMaxPoints() {
		int max = 0;
		Sequence sequence = getSequence();
		if( sequence != null)
			max = PERFECT_SCORE * sequence.getTotalK();
		return max;
	}


	/**
	 * Return true if the figure score is explicitly set.
	 * 
	 * <p>A figure entry is only created when set, so an explicitly set 0 score can be told apart from an unset one.
	 * 
	 * @param figureIndex The figure index to examine.
	 * @return true if the figure is set.
	 */
	public boolean getFigureIsExplicitlySet(int figureIndex) { return (figures[figureIndex] != null); }
	
	public void unsetScore(int figureIndex)
	{
		if (figures[figureIndex] != null) {
			figures[figureIndex] = null;
			setDirty(true);
			notifyFieldChangeListeners();
		}
	}


	/**
	 * Get the score for the given figure index. The score is returned as an integer value (ie: a perfect 10.0 score is returned as 100).
	 * If the figure is marked not observed, the score is computed from the other judges' scores for the same figure.
	 * @param figureIndex The 0-based index of the figure.
	 * @return The scaled score value.
	 */
	public int getScaledScore(int figureIndex) {
		int score = 0;
		if (figures[figureIndex] == null) return score;

		// A not-observed figure takes the mean of the other judges' scaled scores for the same
		// pilot, type, round, sequence and figure; judges who also marked it not observed are left
		// out, and with none left the score is 0.
		if( figures[figureIndex].isNotObserved() ) { // average the other judges' scores
			int judgeSum = 0;
			int scoreSum = 0;
			for( int judge = 1; judge <= Main.appPrefs.getMaxJudgesPerContest(); judge++ ) {
				Flight f = Main.flights.search( pilotPrimaryId, type, roundNumber, sequenceNumber, judge );
				if( f != null && f.getNotObserved(figureIndex) == false ) {
					judgeSum++;
					scoreSum += f.getScaledScore( figureIndex );
				}
			}			
			score = ( judgeSum > 0 ) ? ( scoreSum / judgeSum ) : 0;
			// Integer division already dropped any fraction, so Math.round gets an int and does
			// nothing; with 87 this gives 87/5=17 and 5*17=85, so an average is rounded down to a
			// multiple of 5 (0.5 point).
			score = 5 * Math.round(score / 5);  // truncates to a multiple of 0.5 point.
			logger.debug( "Calculated score as " + score + " from sum:" + scoreSum + " / " + judgeSum );
			// Keep calculated score in the score table in case the user removes the *.
			if( score != figures[figureIndex].getScaledScore() )
				figures[figureIndex].setScaledScore( score );
		}
		else
			score = figures[figureIndex].getScaledScore();
		
		return score;
	}


	/**
	 * Get score for a given figure index, as a string.
	 * @param figureIndex A 0-based index into the figure scores.
	 * @return The score (or blank if not set) as a string in the form d.f (whole number dot fractional number).
	 */
	public String getScoreAsString(int figureIndex)
	{
		StringBuilder sb = new StringBuilder();
		// Unset figures give an empty string, not "0.0".
		if (getFigureIsExplicitlySet(figureIndex)) {
			int scaledScore = getScaledScore(figureIndex);
			// The fraction is a single tenths digit, so 85 prints as "8.5".
			sb.append(scaledScore / PERFECT_SCORE);
			sb.append('.');
			sb.append(scaledScore % PERFECT_SCORE);
		}
		return sb.toString();
	}
	
	
	/**
	 * Get the score for the given figure index.
	 * @param figureIndex The 0-based index of the figure.
	 * @return The score.
	 */
	public double getScoreAsDouble(int figureIndex) {
		double scaledScore = getScaledScore(figureIndex);
		scaledScore = scaledScore / PERFECT_SCORE;
		return scaledScore;
	}


	/**
	 * Set the score for the given figure index using an integers - ie: 8.5 would be wholePart=8, fracPart=5.
	 * @param figureIndex The 0-based index of the figure.
	 * @param wholePart The int whole part
	 * @param fracPart The single digit fractional part (0-9 = tenth's)
	 */
	public void setScore( int figureIndex, int wholePart, int fracPart) {
		long ts = System.currentTimeMillis() / 1000L;
		setScore( figureIndex, wholePart, fracPart, ts );
	}
	
	public void setScore( int figureIndex, int wholePart, int fracPart, long ts) throws IllegalArgumentException {		
		Pilot pilot = Main.pilots.search(pilotPrimaryId);
		if (pilot == null) {
			throw new IllegalArgumentException("missing pilot record - " + pilotPrimaryId + ".");
		}
		
		// todo: Prevent global scoring if pref dictates. Throw exception.
		
		Sequence s = getSequence();
		if (s == null) {
			throw new IllegalArgumentException("cannot validate - missing sequence definition ("
			                                   + pilot.getFirstDivision().toLongString()
			                                   + " - " + type.toLongString()
			                                   + " - " + roundNumber
											   + ")."
			                                  );
		}
		
		// The sequence's scoring rule for this figure decides which whole and fraction pairs are
		// allowed; a non-null message rejects the score.
		FigureScoringRules rule = s.getScoringRule(figureIndex);
		String errorMessage = rule.errorFor(wholePart, fracPart);
		if (errorMessage != null) {
			throw new IllegalArgumentException(errorMessage);
		}
		
		// Scores are stored as tenths, so 8.5 is stored as 85.
		int scaledScore = (wholePart * 10) + fracPart;
		// Unchanged scores return early so the timestamp and dirty flag stay as they were.
		if (getFigureIsExplicitlySet(figureIndex) && (scaledScore == getScaledScore(figureIndex))) {
			return;  // score did not change
		}
		
		ensureFigure(figureIndex);
		figures[figureIndex].setScaledScore(scaledScore);
		figures[figureIndex].setTimeStamp(ts);
	    setDirty(true);
	    notifyFieldChangeListeners();
	}
	
	/**
	 * Set score for a figure.
	 * @param figureIndex 0-based index of the figure.
	 * @param input Score as a string. If it has no decimal point, automatic decimals are enabled and the integer
	 * 	is greater than 10, the last digit is taken as the tenths. So a score of 90 would be passed to the
	 *  <code>setScore()</code> as 9.0 instead of 90
	 */
	public void setScore(int figureIndex, String input) {
		long ts = System.currentTimeMillis() / 1000L;
		setScore(figureIndex, input, ts);
	}
	public void setScore(int figureIndex, String input, long ts) {
		int wholePart=0,fracPart=0;
		int point = input.indexOf('.');
		if (point < 0) {
			try { wholePart = Integer.parseInt(input); }
			catch (Exception e) {
				throw new IllegalArgumentException("not a score: \"" + input + "\".");
				}
			}
		else {
			try { wholePart = Integer.parseInt(input.substring(0,point)); }
			catch (Exception e) {
				throw new IllegalArgumentException("not a whole part: \"" + input + "\".");
				}
			String s;
			try { 
				s = input.substring(point+1);
				while (s.length() < 1) s +=  "0";
				fracPart = Integer.parseInt(s);
				}
			catch (Exception e) {
				throw new IllegalArgumentException("not a fractional part: \"" + input + "\".");
				}
			}

		// With auto point on and no decimal point, "85" becomes 8.5; "10" stays 10.0 because the
		// test is strictly greater than 10. A part that does not parse throws above, and nothing is
		// stored.
		if ((point < 0) && (Main.appPrefs.getAutoPoint()) && (wholePart > 10)) {
			// User didn't enter a decimal point, so add one, if automatic decimals are enabled.
			int freeDigit = wholePart % 10;
			wholePart /= 10;
			fracPart += freeDigit;
			}

		setScore(figureIndex, wholePart, fracPart, ts);
		}

	
	/**
	 * Return the annotated score for a figure.
	 * @param figureIndex The 0-based figure index.
	 * @return The score + annotation (a space followed by X for box error, B for break error, or NO for not observed)
	 *   as a string. Blank if figure is not explicitly set.
	 */
	public String getAnnotatedScore(int figureIndex) {
		StringBuilder sb = new StringBuilder();
		sb.append(getScoreAsString(figureIndex));

		boolean boxFlag = getBoxFlag(figureIndex);
		boolean breakFlag = getBreakFlag(figureIndex);
		boolean notObservedFlag = getNotObserved(figureIndex);
		
		if (boxFlag || breakFlag || notObservedFlag) {
			sb.append(' ');
			// Not observed replaces any box or break marks in the output.
			if (notObservedFlag) {
				sb.append("NO");
				return sb.toString();
			}
			
			if (boxFlag) sb.append(BOX_ERR_CHAR);
			if (breakFlag) sb.append(BREAK_ERR_CHAR);
		}
		return sb.toString();
	}
	
	
	/**
	 * Get box error flag for figure.
	 * @param figureIndex 0-based figure index.
	 * @return true if this figure has a box error, false otherwise.
	 */
	public boolean getBoxFlag(int figureIndex) {
		boolean b = false;
		if (figures[figureIndex] != null) b = figures[figureIndex].getBoxError();
		return b;
	}
	
	
	/**
	 * Toggle the box flag.
	 * @param figureIndex 0-based figure index.
	 * @param state true if the figure has a box error, false if there is no box error.
	 */
	public void setBoxFlag(int figureIndex, boolean state) {
		long ts = System.currentTimeMillis() / 1000L;
		setBoxFlag(figureIndex, state, ts);
	}
	public void setBoxFlag(int figureIndex, boolean state, long ts) {
		if (state == getBoxFlag(figureIndex)) return;
		ensureFigure(figureIndex);
		figures[figureIndex].setBoxError(state);
		figures[figureIndex].setTimeStamp(ts);
	    setDirty(true);
	    notifyFieldChangeListeners();
	}
	
	/**
	 * Get break error flag for figure.
	 * @param figureIndex 0-based figure index.
	 * @return true if this figure has a break error, false otherwise.
	 */
	public boolean getBreakFlag(int figureIndex) {
		boolean b = false;
		if (figures[figureIndex] != null) b = figures[figureIndex].getBreakError();
		return b;
	}
	
	/**
	 * Toggle break flag.
	 * @param figureIndex 0-based figure index.
	 * @param state true if the figure has a break error, false if there is no break error.
	 */
	public void setBreakFlag(int figureIndex, boolean state) {
		long ts = System.currentTimeMillis() / 1000L;
		setBreakFlag(figureIndex, state, ts);
	}
	public void setBreakFlag(int figureIndex, boolean state, long ts) {
		if (state == getBreakFlag(figureIndex)) return;
		ensureFigure(figureIndex);
		figures[figureIndex].setBreakError(state);
		figures[figureIndex].setTimeStamp(ts);
	    setDirty(true);
	    notifyFieldChangeListeners();
	}
	

	/**
	 * Return not-observed flag for figure.
	 * @param figureIndex 0-based figure index.
	 * @return true if the figure was not observed, false otherwise.
	 */
	public boolean getNotObserved(int figureIndex) {
		boolean b = false;
		if (figures[figureIndex] != null) b = figures[figureIndex].isNotObserved();
		return b;
	}

	
	/**
	 * Set not-observed flag for a figure.
	 * @param figureIndex 0-based figure index.
	 * @param state true if a figure was not observed, false otherwise.
	 */
	public void setNotObserved(int figureIndex, boolean state) {
		long ts = System.currentTimeMillis() / 1000L;
		setNotObserved(figureIndex, state, ts);
	}
	public void setNotObserved(int figureIndex, boolean state, long ts) {
		if (state == getNotObserved(figureIndex)) return;
		ensureFigure(figureIndex);
		figures[figureIndex].setNotObserved(state);
		figures[figureIndex].setTimeStamp(ts);
	    setDirty(true);
	    notifyFieldChangeListeners();
	}
	
	
	/**
	 * Return the comment for a figure.
	 * @param figureIndex 0-based figure index.
	 * @return comment for this figure (blank if the figure is not set).
	 */
	public String getComment(int figureIndex) {
		String s = "";
		if (figures[figureIndex] != null) s = figures[figureIndex].getComment();
		return s;
	}
	
	
	/**
	 * Set a comment for a figure.
	 * @param figureIndex 0-based figure index.
	 * @param newComment The figure comment.
	 */
		public void setComment(int figureIndex, String newComment)
		{
			long ts = System.currentTimeMillis() / 1000L;
			setComment(figureIndex, newComment, ts);
		}

		public void setComment(int figureIndex, String newComment, long ts)
		{
			String oldComment = null;
			if (figures[figureIndex] != null) oldComment = figures[figureIndex].getComment();
			// A null new comment on a figure that has one is treated as a change; on an unset
			// figure the figure is always created.
			if (oldComment != null && oldComment.equals(newComment)) {
				// Unchanged comment, move along.
				return;
			}
			ensureFigure(figureIndex);
			figures[figureIndex].setComment(newComment);
			figures[figureIndex].setTimeStamp(ts);
			setDirty(true);
			notifyFieldChangeListeners();
		}



	/**
	 * Return the time stamp of a given figure (in epoch seconds).
	 * @param figureIndex 0-based figure index.
	 * @return Time timestamp, or 0 if no timestamp is set.
	 */
	public long getTimeStamp(int figureIndex) {
		long t = 0;
		if (figures[figureIndex] != null) t = figures[figureIndex].getTimeStamp();
		return t;
	}


	/**
	 * Set time stamp for a given figure.
	 * @param figureIndex 0-based figure index.
	 * @param newTimestamp The time stamp of the entry, in epoch seconds.
	 */
	public void setTimeStamp(int figureIndex, long newTimestamp) {
		long oldTimestamp = 0;
		if (figures[figureIndex] != null) oldTimestamp = figures[figureIndex].getTimeStamp();
		if (oldTimestamp == newTimestamp) return;		// no change - no dirty
		ensureFigure(figureIndex);
		figures[figureIndex].setTimeStamp(newTimestamp);
		setDirty(true);
		notifyFieldChangeListeners();
		}


	/**
	 * Get flight line.
	 * @return The flight line or 0 if nothing was set.
	 */
	public long getFlightLine() { return flightLine; }
	
	
	/**
	 * Set flight line.
	 * @param fl The flight line.
	 */
	public void setFlightLine(int fl) {
		flightLine = fl;
		setDirty(true);
		notifyFieldChangeListeners();
	}
	
	
	/**
	 * Return flight start time.
	 * @return flight start time.
	 */
	public long getStartTime() { return startTime; }


	/**
	 * Set flight start time.
	 * @param t The new start time.
	 */
	public void setStartTime(long t) {
		startTime = t;
		setDirty(true);
		notifyFieldChangeListeners();
	}

	
	/**
	 * Set the start time by examining scores for earliest timestamp.
	 */
	public void detectStartTime() {
		// A timestamp of 0 counts as unset, so unset figures never become the start time unless
		// all are unset.
		startTime = 0;
		// This scans every figure slot of this flight, which was sized at reset time.
		for (int i=0; i < figures.length; i++) {
			if (startTime == 0) startTime = getTimeStamp(i);
			else if (getTimeStamp(i) != 0 && getTimeStamp(i) < startTime) startTime = getTimeStamp(i);
		}
		setDirty(true);
		notifyFieldChangeListeners();
	}
	

	/**
	 * Return flight finish time.
	 * @return flight finish time.
	 */
	public long getFinishTime() { return finishTime; }


	/**
	 * Set flight finish time.
	 * @param t The new finish time.
	 */
	public void setFinishTime(long t) {
		finishTime = t;
		setDirty(true);
		notifyFieldChangeListeners();
	}
	
	
	
	/**
	 * Create a flight figure if necessary (null) and mark figure dirty.
	 * @param figureIndex 0-based figure index
	 * 
	 * <p>When the user explicitly requests some aspect of a figure (set score, set box error, set break error,
	 * set comment, set not observed), this method is called to create the instance of FlightFigure at that
	 * index in the figures array (if non-existant). Because simply instantiating the object may not result in
	 * the object actually being dirty (in the case of clearing the value of a score of a previously unscored
	 * figure), we set the dirty flag to force the object to be saved.</p>
	 */
	private void ensureFigure(int figureIndex) {
		if (figures[figureIndex] == null) {
			figures[figureIndex] = new FlightFigure();
			setDirty(true);
		}
	}
	

	/**
	 * Compare this object with another for ordering.
	 * @param other The other flight (as a generic object).
	 * @return negative, zero or positive as this flight sorts before, equal to or after the other.
	 */
	@Override
	public int compareTo(_BaseObject other) {
		// Throws ClassCastException if given any _BaseObject that is not a Flight.
		return sortKey().compareTo( ((Flight) other).sortKey() );
	}

	
	/**
	 * Generate the sort key used to order flights.
	 * @return The sort key.
	 */
	private String sortKey() {
		// Round, sequence and judge are padded to two digits so that string order matches number
		// order up to 99.
		StringBuilder sb = new StringBuilder();
		sb.append(getPilotPrimaryId()).append(".");
		// The type ordinal is not padded, so more than ten types would sort out of order.
		sb.append(type.ordinal()).append(".");
		sb.append(nfNN.format(roundNumber)).append(".");
		sb.append(nfNN.format(sequenceNumber)).append(".");
		sb.append(nfNN.format(judgeNumber));
		return sb.toString();
	}

	
	/**
	 * Return flight info as a string.
	 * @return flight info as a string (type, round, seq, judge, simple score)
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Pilot pilot = Main.pilots.search(pilotPrimaryId);
		if (pilot == null) {
			buffer.append("**** NULL ****");
		} else {
			buffer.append(type.toShortString());
			buffer.append(" ");
			buffer.append(this.getRoundNumber());
			buffer.append(",").append(this.getSequenceNumber());
			buffer.append(",").append(this.getJudgeNumber());
			buffer.append(" = ");
			// This shows the simple sum (K equal to 1) with at most one decimal, not the points
			// earned.
			buffer.append(nf01.format(getSimpleSum()));
			int boxCount = getBoxCount();
			int breakCount = getBreakCount();
			if ((boxCount > 0) || (breakCount > 0)) {
				buffer.append(" (");
				if (boxCount > 0) buffer.append(boxCount);
				if ((boxCount > 0) && (breakCount > 0)) buffer.append(",");
				if (breakCount > 0) buffer.append(breakCount);
				buffer.append(")");
			}
		}
		return buffer.toString();
	}
}
