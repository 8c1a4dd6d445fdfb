/*
 * Computes growing retry delays: each nextDelay call returns baseDelay times multiplier raised to
 * the attempt count, then increments that count. Optional jitter shifts the result randomly, and
 * the result is capped at maxDelay; reset sets the count back to zero.
 */
package backoff;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ExponentialBackoff {

	private int attempts;
	private double jitter;

	private long baseDelay = 100;
	private long maxDelay = 10000;
	/**
	 * This has no setter, so the growth factor is always 2.
	 */
	private int multiplier = 2;

	public int getAttempts() {
		return attempts;
	}

	public void reset() {
		this.attempts = 0;
	}

	public ExponentialBackoff setJitter(double jitter) {
		this.jitter = jitter;
		return this;
	}

	public ExponentialBackoff setMaxDelay(long maxDelay) {
		this.maxDelay = maxDelay;
		return this;
	}

	public ExponentialBackoff setBaseDelay(long baseDelay) {
		this.baseDelay = baseDelay;
		return this;
	}

	public long nextDelay() {
		// Uses the current count before incrementing it, so the first call uses 2^0. With
		// defaults: 100, 200, 400, up to 6400; the eighth call computes 12800, which the cap
		// lowers to 10000.
		BigInteger powDuration = BigInteger.valueOf(multiplier).pow(attempts++);
		BigInteger delay = BigInteger.valueOf(baseDelay).multiply(powDuration);

		if (jitter != 0) {
			final double random = Math.random();
			final BigInteger delta = BigDecimal.valueOf(random)
					.multiply(BigDecimal.valueOf(jitter))
					.multiply(new BigDecimal(delay))
					.toBigInteger();

			// An even first decimal digit of random subtracts delta and an odd one adds it. For
			// example, 0.43 gives floor 4, so the delay shrinks.
			if ((((int) Math.floor(random * 10)) & 1) == 0) {
				delay = delay.subtract(delta);
			} else {
				delay = delay.add(delta);
			}
		}
		// BigInteger keeps large attempt counts from overflowing; min applies the cap before
		// converting back to long.
		return delay.min(BigInteger.valueOf(maxDelay)).longValue();
	}
}
