// Stands in for the game engine's API (not in this repository): a being's mass, speed and a parameter for its birth.
package quametix.bi;

public class BeingParams {
	public float M;
	public float S;
	public Object parameter;

	public BeingParams(float M, float S) {
		this(M, S, null);
	}

	public BeingParams(float M, float S, Object parameter) {
		this.M = M;
		this.S = S;
		this.parameter = parameter;
	}
}
