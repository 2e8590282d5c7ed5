package cn.nordador.camera.utils;

/**
 * One adjustment of the editor: its shown name, its effect key, and the slider's numbers. The
 * slider spans max - minus; doChange subtracts minus and divides by divisor.
 */
public class FilterObject {
	private String name;
	private String effect;
	private int minValue;
	private int maxValue;
	private int minusValue;
	private int divisorValue;

	public FilterObject(String name, String effect, int minValue, int maxValue, int minusValue,
			int divisorValue) {
		this.name = name;
		this.effect = effect;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minusValue = minusValue;
		this.divisorValue = divisorValue;
	}

	public String getEffect() {
		return effect;
	}

	/**
	 * Returned as float, so dividing by getDivisorValue() keeps the fraction, e.g. 5 / 10 = 0.5
	 * rather than 0.
	 */
	public float getMaxValue() {
		return maxValue;
	}

	public float getMinusValue() {
		return minusValue;
	}

	public float getDivisorValue() {
		return divisorValue;
	}
}
