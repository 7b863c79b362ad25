package score.results;

import score.Main;
import score.core.Flight;
import score.core.Pilot;
import score.enums.Divisions;

/**
 * Selection criteria for a set of flights: the division or pilot, the scoring categories, and the
 * round and judge ranges. The fields are public; callers set only what differs from the defaults,
 * which take every category the contest includes, every round and every judge.
 */
public class Criteria
{
    /** What a results set is built for: the results of a division, or freestyle on its own. */
    public enum Types { DIVISION, FREESTYLE }

    /**
     * @param division the division whose pilots are selected (may be set later)
     * @return criteria for the pilots of the division
     */
    public static Criteria byDivision(Divisions division)
    {
        Criteria criteria = new Criteria();
        criteria.division = division;
        return criteria;
    }

    /**
     * @param pilot the pilot whose flights are selected
     * @return criteria for the flights of the pilot
     */
    public static Criteria byPilot(Pilot pilot)
    {
        Criteria criteria = new Criteria();
        criteria.pilot = pilot;
        return criteria;
    }

    /**
     * Instances come only from byDivision and byPilot.
     */
    private Criteria()
    {
    }

    public Divisions division;
    public Pilot pilot;
    /**
     * These defaults read the preferences when the criteria are built, so a later preference
     * change does not reach existing criteria.
     */
    public boolean includeKnown = Main.contestPrefs.getIncludeType(score.enums.Types.KNOWN);
    public boolean includeUnknown = Main.contestPrefs.getIncludeType(score.enums.Types.UNKNOWN);
    public boolean includeFreestyle = Main.contestPrefs.getIncludeType(score.enums.Types.FREESTYLE);
    /**
     * Both ranges are inclusive at each end and 1-based.
     */
    public int minRound = 1;
    public int maxRound = Main.appPrefs.getMaxRoundsPerContest();
    public int minJudge = 1;
    public int maxJudge = Main.appPrefs.getMaxJudgesPerContest();
    /**
     * FREESTYLE makes the results set ignore the division.
     */
    public Types variant = Types.DIVISION;

    /**
     * @param flight a flight
     * @return TRUE if the flight's category, round and judge are within these criteria
     */
    boolean selects(Flight flight)
    {
        // The bounds are inclusive; a minimum above its maximum selects no flight.
        return includes(flight.getType()) &&
            flight.getRoundNumber() >= minRound && flight.getRoundNumber() <= maxRound &&
            flight.getJudgeNumber() >= minJudge && flight.getJudgeNumber() <= maxJudge;
    }

    /**
     * @param type a scoring category
     * @return TRUE if flights of the category are selected
     */
    boolean includes(score.enums.Types type)
    {
        // Every type other than KNOWN and UNKNOWN follows includeFreestyle, including any type
        // added later.
        switch (type)
        {
            case KNOWN:
                return includeKnown;
            case UNKNOWN:
                return includeUnknown;
            default:
                return includeFreestyle;
        }
    }
}
