/*
 * Stand-in for the handheld's UHF RFID reader (Senter SDK, com.senter.support.openapi), a device
 * this machine lacks. A tag read hands the callback, on the reader's own thread, the TID bytes
 * given in hex by the system property "stubs.uhf.tid"; with none it reports onFailed.
 */
package com.senter.support.openapi;

public class StUhf {

	public enum InterrogatorModel {
		InterrogatorModelD2
	}

	public enum Bank {
		Reserved, UII, TID, User
	}

	public static class UII {
	}

	public static class AccessPassword {
		private AccessPassword() {
		}

		public static AccessPassword getNewInstance(byte[] password) {
			return new AccessPassword();
		}
	}

	public static class InterrogatorModelDs {

		public enum UmdFrequencyPoint {
			Default
		}

		public enum UmdErrorCode {
			NoTag
		}

		public interface UmdOnIso18k6cRead {
			void onTagRead(int resultType, UII uii, byte[] data, UmdFrequencyPoint frequencyPoint, Integer antennaId,
					int rssi);

			void onFailed(UmdErrorCode errorCode);
		}

		public static class InterrogatorModelD2 {
			private Integer outputPower;

			public void setOutputPower(Integer power) {
				outputPower = power;
			}

			public void iso18k6cRead(AccessPassword password, Bank bank, int offset, int words,
					final UmdOnIso18k6cRead callback) {
				final String tid = System.getProperty("stubs.uhf.tid");
				Thread reader = new Thread() {
					public void run() {
						if (tid == null || tid.length() == 0) {
							callback.onFailed(UmdErrorCode.NoTag);
							return;
						}
						byte[] data = new byte[tid.length() / 2];
						for (int i = 0; i < data.length; i++) {
							data[i] = (byte) Integer.parseInt(tid.substring(2 * i, 2 * i + 2), 16);
						}
						callback.onTagRead(0, new UII(), data, UmdFrequencyPoint.Default, 1, 0);
					}
				};
				reader.setDaemon(true);
				reader.start();
			}
		}
	}

	private static final StUhf INSTANCE = new StUhf();
	private final InterrogatorModelDs.InterrogatorModelD2 interrogator = new InterrogatorModelDs.InterrogatorModelD2();

	public static StUhf getUhfInstance(InterrogatorModel model) {
		return INSTANCE;
	}

	public boolean init() {
		return true;
	}

	public void uninit() {
	}

	public <T> T getInterrogatorAs(Class<T> type) {
		return type.cast(interrogator);
	}
}
