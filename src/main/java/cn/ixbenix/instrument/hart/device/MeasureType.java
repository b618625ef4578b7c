/*
 * Lists instrument measurement categories. Each constant carries a readable label, and toString
 * returns that label instead of the constant name; for example, TEMP gives "Temperature".
 */
package cn.ixbenix.instrument.hart.device;

public enum MeasureType {
	FLOW("Flow"), PRESSURE("Pressure"), TEMP("Temperature"), VALVE("Valve"), ANALYTICAL(
			"Analytical"), LEVEL("Level"), VIBRATION("Vibration"), UNKNOWN(
			"Unknown");

	private final String label;

	private MeasureType(String name) {
		this.label = name;
	}

	@Override
	public String toString() {
		return label;
	}
	
	
	
}
