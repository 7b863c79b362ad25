/*
 * Shows one toggle for each Types value, either radio buttons sharing one ButtonGroup or
 * independent check boxes. The buttons array is indexed so that buttons[i] belongs to
 * Types.fromInt(i), and setSelected and getValue(Types) index it by ordinal. A button is created
 * for every type, even when the contest preferences leave that type off the panel. This keeps
 * every index valid.
 */
package score.ui;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.slf4j.Logger;

import score.Main;
import score.enums.Types;
import score.util.ScoreLoggerFactory;

/**
 * Generic panel for any flags, given the types.
 */
public class TypePanel extends EnumPanel {

	/**
	 * Create a TypePanel.
	 *
	 * @param labelPrefix Prefix of label.
	 * @param controlType What kind of control to use.
	 */
	public TypePanel(String labelPrefix, ControlTypes controlType) {
		super(labelPrefix +"Type");
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// One slot per type. Lookup by ordinal depends on fromInt(i) returning the value whose
		// ordinal is i.
		buttons = new JToggleButton[Types.getCount()];
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < Types.getCount(); i++) {
			Types type = Types.fromInt(i);
			if (controlType == ControlTypes.RADIO) {
				buttons[i] = new JRadioButton(type.toLongString());
				group.add(buttons[i]);
			} else {
				buttons[i] = new JCheckBox(type.toLongString());
			}
			if (Main.contestPrefs.getIncludeType(type)) {
				// Excluded types still have a button, but it is never added to the panel, so the
				// user cannot reach it.
				add(buttons[i], 0, i);
				char mc = type.toMnemonicChar();
				// A mnemonic char of 0 means the type has none, so nothing is set.
				if (mc != 0) {
					buttons[i].setMnemonic(mc);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setSelected(Types types, boolean state) {
		buttons[types.ordinal()].setSelected(state);
	}

	/** {@inheritDoc} */
	@Override
	public Types getValue() {
		// With check boxes, several may be selected; the lowest index wins.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected()) {
				return Types.fromInt(i);
			}
		}
		// Null when nothing is selected, for example when every check box is cleared.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean getValue(Types types) {
		return buttons[types.ordinal()].isSelected();
	}

	/** For logging. */
	private static final Logger logger = ScoreLoggerFactory.make();
}
