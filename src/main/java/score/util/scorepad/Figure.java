/*
 * Holds one judged figure's values as strings, read from a flights XML file and written back out;
 * the three flags default to "false" and the comment to empty.
 */
package score.util.scorepad;

class Figure {

    String index;
    String raw_score;
    String box_err = "false";
    String break_err = "false";
    String comment = "";
    String not_observed = "false";

    public Figure() {
        super();
    }

    @Override
    public String toString() {
        return "Fig(" + index + "): " + raw_score + "\tBoxErr: " + box_err + "\tBrkErr: " + break_err + "\tNot Observed: " + not_observed + "\tComment: " + comment;
    }

}
