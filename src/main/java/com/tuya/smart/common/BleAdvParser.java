package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * =====================================================================
 * BLE Advertisement Parser
 * =====================================================================
 * 
 * ---------------------------------------------------------------------
 * OVERVIEW
 * ---------------------------------------------------------------------
 * This class parses BLE advertisement packets into device descriptors.
 * Several layouts are supported, selected by the 16-bit id at the start
 * of the manufacturer specific data.
 * 
 * ---------------------------------------------------------------------
 * ADVERTISEMENT FORMAT
 * ---------------------------------------------------------------------
 * A BLE advertisement packet is composed of multiple elements. Each
 * element follows the Length–Type–Value format:
 * 
 * 		advertisement =
 * 		{
 * 			LengthByte,
 * 			TypeByte,
 * 			ValueBytes...
 * 		}
 * 		
 * - LengthByte 		: Number of bytes that follow (type + value)
 * - TypeByte   		: Data type identifier
 * - ValueBytes 		: Payload (length = LengthByte - 1)
 * 
 * Example:
 * 
 * 		02 01 06 -> Flags = 0x06
 * 
 * ---------------------------------------------------------------------
 * ADVERTISEMENT TYPES
 * ---------------------------------------------------------------------
 * 		Type 0xFF -> Manufacturer Specific Data
 * 		Type 0x16 -> Service Data
 * 
 * ---------------------------------------------------------------------
 * LAYOUT IDS
 * ---------------------------------------------------------------------
 * 	ID            | Handler
 *  --------------|-------------------------------
 * 	22788, 22916  | parseServiceDataV1
 * 	22786, 22914  | parsePlainV2
 * 	601           | parseEncryptedV1
 * 	2000          | parseEncryptedV2
 */
public class BleAdvParser {

	/**
	 * Joins the values of every element of the given type, in packet order. Example: 03 FF 01 02
	 * 02 FF 03 gives 01 02 03. A zero length byte ends the scan, so trailing zero padding is
	 * ignored. Returns null for null or empty input, for no match, or when an element's length
	 * runs past the end; partial results are dropped.
	 */
	public static byte[] extractTlvPayloads(int typeId, byte[] rawScanData) {
		if (rawScanData == null) return null;

		ByteBuffer buffer = ByteBuffer.wrap(rawScanData);

		try {
			// First byte = length byte of the first element
			int totalLength = buffer.get() & 0xFF;

			List<byte[]> chunks = new ArrayList<>();

			// Loop through TLV items
			while (totalLength > 0) {
				int type = buffer.get() & 0xFF;

				// A length byte of 1 gives an empty value, and the element is still consumed.
				int valueLength = totalLength - 1;
				byte[] value = new byte[valueLength];

				if (type == typeId) {
					buffer.get(value);
					chunks.add(value);
				} else {
					// Skip other TLVs
					buffer.get(value);
				}

				// Next TLV length; data that ends after its last element has none
				totalLength = buffer.hasRemaining() ? (buffer.get() & 0xFF) : 0;
			}

			// Return concatenated chunks if any matched
			return (chunks.size() > 0) ? FrameByteUtils.concatAll(chunks) : null;

		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Extracts the first TLV value for a given type.
	 *
	 * @param typeId      BLE advertisement type
	 * @param rawScanData scanned BLE raw data
	 * @return value bytes (without length/type), or null if not found
	 */
	public static byte[] findFirstTlvValue(int typeId, byte[] rawScanData) {
		// The value is read before the type is compared, so non-matching elements are skipped by
		// reading them. An element that runs past the end yields null even if a match came earlier
		// in the loop order.
		if (rawScanData == null) return null;

		ByteBuffer buffer = ByteBuffer.wrap(rawScanData);

		try {
			// First byte = length byte of the first element
			int totalLength = buffer.get() & 0xFF;

			while (totalLength > 0) {
				int type = buffer.get() & 0xFF;

				int valueLength = totalLength - 1;
				byte[] value = new byte[valueLength];
				buffer.get(value);

				if (type == typeId) {
					return value;
				}

				// Read length byte of next element; data that ends after its last element has none
				totalLength = buffer.hasRemaining() ? buffer.get() & 0xFF : 0;
			}

		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Attempts to parse a BLE advertisement into a device descriptor.
	 *
	 * @param deviceName    device name
	 * @param deviceAddress device MAC address
	 * @param rssi          signal strength
	 * @param fullScanData  full raw advertisement bytes
	 * @return parsed device bean or null
	 */
	public static BLEScanDevBean parseBleScanDev(
		String deviceName,
		String deviceAddress,
		int rssi,
		byte[] fullScanData
	) {
		// Layout ids
		final int PID_ENCRYPTED_V1 = 601;
		final int PID_ENCRYPTED_V2 = 2000;
		final int PID_STATION_NORMAL = 22914;
		final int PID_STATION_RESET = 22916;
		final int PID_SINGLE_NORMAL = 22788;
		final int PID_SINGLE_RESET = 22786;

		// Extract manufacturer data
		byte[] mfgData = findFirstTlvValue(255, fullScanData);
		// Fewer than 2 bytes cannot hold the id. The id is little-endian: data starting 59 02
		// gives 0x0259 = 601.
		if (mfgData == null || mfgData.length < 2) return null;

		// Product ID (little-endian)
		int productId = (mfgData[0] & 0xFF) | ((mfgData[1] & 0xFF) << 8);

		// The bean is built before the layout is known and is dropped whenever null is returned.
		BLEScanDevBean device = new BLEScanDevBean(deviceName, deviceAddress, rssi, fullScanData);

		// Only these six ids are handled. Any other id, or a layout whose length or service UUID
		// check fails, ends in null.
		switch (productId) {

			// ---------------- Service data layout (no service UUID check) ----------------
			case PID_SINGLE_NORMAL:
			// These two ids skip the service UUID check. parseServiceDataV1 sets its reset flag
			// only for 22916.
			case PID_STATION_RESET:
				return parseServiceDataV1(device, mfgData);

			// ---------------- Plain layout ----------------
			case PID_STATION_NORMAL:
			case PID_SINGLE_RESET:
				if (!hasKnownServiceUuid(fullScanData)) break;
				// parsePlainV2 reads 2 + 8 + 16 = 26 bytes, so shorter data would underflow.
				if (mfgData.length >= 26) {
					return parsePlainV2(device, mfgData);
				}
				break;

			// ---------------- Encrypted V1 ----------------
			case PID_ENCRYPTED_V1:
				if (!hasKnownServiceUuid(fullScanData)) break;
				// parseEncryptedV1 reads exactly 2 + 1 + 1 + 8 + 16 = 28 bytes.
				if (mfgData.length == 28) {
					return parseEncryptedV1(device, mfgData);
				}
				break;

			// ---------------- Encrypted V2 ----------------
			case PID_ENCRYPTED_V2:
				if (!hasKnownServiceUuid(fullScanData)) break;
				// parseEncryptedV2 reads 2 + 1 + 1 + 1 + 2 + 1 + 16 = 24 bytes here, and also
				// needs the service data element from the full scan data.
				if (mfgData.length >= 24) {
					return parseEncryptedV2(device, mfgData, fullScanData);
				}
				break;
		}

		return null;
	}

	// ---------------------------------------------------------------------
	// Internal helpers
	// ---------------------------------------------------------------------

	/** Checks whether the 16-bit service UUID element (type 2, else type 3) holds 0x1A2 (418). */
	private static boolean hasKnownServiceUuid(byte[] rawScanData) {
		// A type 3 element is used only when no type 2 element exists. The whole value is read as
		// one signed big-endian number, so the bytes 01 A2 give 418.
		byte[] companyId = findFirstTlvValue(2, rawScanData);
		if (companyId == null) {
			companyId = findFirstTlvValue(3, rawScanData);
		}
		return companyId != null && HexByteUtils.bytesToBigInteger(companyId) == 418;
	}

	// ---------------------------------------------------------------------
	// Parsing logic
	// ---------------------------------------------------------------------

	private static BLEScanDevBean parseServiceDataV1(BLEScanDevBean device, byte[] mfgData) {
		// Needs 2 id bytes, 6 MAC bytes and 1 flag byte. The 18-byte minimum leaves at least 9
		// bytes for the name.
		if (mfgData == null || mfgData.length < 18) return null;

		final byte[] productId = new byte[2];
		final byte[] rawMac = new byte[6];
		int bindIndex;
		byte[] deviceNameBytes;

		ByteBuffer buffer = ByteBuffer.wrap(mfgData);

		buffer.get(productId);   // first 2 bytes
		buffer.get(rawMac);      // next 6 bytes

		// Flag byte: 1 -> 200, otherwise 300
		int encryptedFlag = buffer.get() & 0xFF;
		// Any flag value other than 1, including 0, gives 300.
		bindIndex = encryptedFlag == 1 ? 200 : 300;

		// The name takes every byte after the flag. Example: 20 bytes of data give an 11-byte
		// name.
		deviceNameBytes = new byte[mfgData.length - 2 - 6 - 1];
		buffer.get(deviceNameBytes);

		// Here the flag is true only for 22916; 22788 gives false.
		boolean reset = HexByteUtils.readUInt16LE(productId) == 22916;

		String deviceIdentifier = HexByteUtils.bytesToHex(rawMac);
		String productIdText = HexByteUtils.bytesToUtf8String(deviceNameBytes);

		if (deviceIdentifier != null) {
			deviceIdentifier = deviceIdentifier.replace(":", "").toLowerCase();
		}

		// The "key" prefix check is case-sensitive.
		boolean isKeyPrefixed = productIdText.startsWith("key");

		// Six MAC bytes always give 12 hex digits, so only the prefix decides. Example:
		// 112233445566 becomes 665544332211.
		if (isKeyPrefixed && !TextUtils.isEmpty(deviceIdentifier) && deviceIdentifier.length() == 12) {
			// Reverse the byte order of the 12-digit hex identifier
			StringBuilder builder = new StringBuilder();
			List<char[]> pairs = new ArrayList<>(6);
			for (int i = 0; i < 12; i += 2) {
				pairs.add(new char[]{deviceIdentifier.charAt(i), deviceIdentifier.charAt(i + 1)});
			}
			for (int i = 5; i >= 0; i--) {
				builder.append(pairs.get(i));
			}
			deviceIdentifier = builder.toString();
		}

		device.setBLEDevBeanInfo(
			reset,
			1,
			productIdText,
			deviceNameBytes,
			deviceIdentifier,
			deviceIdentifier,
			false,
			isKeyPrefixed,
			bindIndex,
			BleCategory.CATEGORY_SINGLE_RESET
		);

		return device;
	}

	/**
	 * The layout is id 2, flag 1, version 1, MAC 8, encrypted 16. The caller guarantees exactly 28
	 * bytes.
	 */
	private static BLEScanDevBean parseEncryptedV1(BLEScanDevBean device, byte[] mfgData) {

		final byte[] dmtCid   = new byte[2];
		final byte[] mac      = new byte[8];
		final byte[] encData  = new byte[16];

		ByteBuffer buffer = ByteBuffer.wrap(mfgData);

		// Bytes 0–1 → 16-bit id
		buffer.get(dmtCid);

		// Byte 2 → binding state (bit 7)
		int flagByte = buffer.get() & 0xFF;
		// Bit 7 decides the state: 0x80 means bound, 0x7F means not bound.
		boolean bound = ((flagByte >> 7) & 0x1) == 1;

		// Byte 3 → version
		int version   = buffer.get() & 0xFF;

		// Any version other than 2 is rejected before decryption.
		if (version != 2) return null;

		// Next 8 bytes → MAC
		buffer.get(mac);

		// Remaining 16 bytes → encrypted block
		buffer.get(encData);

		// Decrypt encrypted block
		byte[] key = CryptoUtils.md5Digest(mac);
		// The key is the 16-byte MD5 of the 8 MAC bytes, and it also serves as the IV. The
		// printable test is the only check that decryption produced a real value.
		byte[] decrypted = AesCipher.decryptAes(key, key, encData);
		if (!ByteStringUtils.isPrintable(decrypted)) return null;

		// The 8 MAC bytes are turned into UTF-8 text rather than hex.
		String deviceAddr = ByteStringUtils.bytesToUtf8String(mac);
		String name  = ByteStringUtils.bytesToUtf8String(decrypted);

		device.setBLEDevBeanInfo(
			bound,
			version,
			deviceAddr,
			mac,
			name,
			100,
			BleCategory.CATEGORY_WIFI
		);

		return device;
	}

	/**
	 * The layout is id 2, MAC 8, name 16. Bytes after offset 26 are ignored.
	 */
	private static BLEScanDevBean parsePlainV2(BLEScanDevBean device, byte[] mfgData) {
		if (mfgData == null || mfgData.length < 26) return null;

		ByteBuffer buffer = ByteBuffer.wrap(mfgData);
		byte targetValue = mfgData[0];
		// The flag is bit 7 of the low id byte, so it overlaps the id. 22914 (0x5982) has low byte
		// 0x82 and is bound; 22786 (0x5902) has low byte 0x02 and is not.
		boolean isBinding = ((targetValue >> 7) & 0x1) == 1;

		byte[] uuid = new byte[2];
		byte[] macArray = new byte[8];
		byte[] deviceNameArray = new byte[16];

		buffer.get(uuid);
		buffer.get(macArray);
		buffer.get(deviceNameArray);

		// Version and index are fixed for this layout.
		int version = 1;
		String mac = ByteStringUtils.bytesToUtf8String(macArray);
		String deviceName = ByteStringUtils.bytesToUtf8String(deviceNameArray);
		int signalLevel = 100;
		int category = BleCategory.CATEGORY_SINGLE;

		device.setBLEDevBeanInfo(
				isBinding,
				version,
				mac,
				macArray,
				deviceName,
				signalLevel,
				category
		);
		return device;
	}

	/**
	 * Layout: bytes 0-1 id, 2 flags, 3 protocol, 4 value format, 5-6 advertisement flags, 7
	 * unused, 8-23 encrypted block. The key material comes from the type 0x16 element of the full
	 * scan data.
	 */
	private static BLEScanDevBean parseEncryptedV2(
		BLEScanDevBean device,
		byte[] mfgData,
		byte[] original
	) {
		// ---- 2-byte buffers for reading header values ----
		final byte[] dmtCid = new byte[2];
		final byte[] tmpTwoByteBuffer = new byte[2];

		// Main header view of the manufacturer data
		ByteBuffer buffer = ByteBuffer.wrap(mfgData);

		// ------------------------------------------------------------------
		// Step 1: Read the first 2 bytes (16-bit id)
		// ------------------------------------------------------------------
		buffer.get(dmtCid);

		// ------------------------------------------------------------------
		// Step 2: Read byte 2 (flagByte)
		//
		// Bit layout:
		//   bit 7 (0x80): bound flag (1 = bound, 0 = not bound)
		// ------------------------------------------------------------------
		int flagByte = buffer.get() & 0xFF;
		boolean bound = ((flagByte >> 7) & 0x1) == 1;

		// ------------------------------------------------------------------
		// Step 3: Read byte 3 (protocolByte)
		//
		// Only protocol 3 is handled.
		// ------------------------------------------------------------------
		int protocolByte = buffer.get() & 0xFF;

		// Any other protocol returns null without reading further.
		if (protocolByte == 3) {

			// --------------------------------------------------------------
			// Step 4: Read the value format byte
			//
			//   0x00 = decrypted value is a UTF-8 string
			//   0x03 = decrypted value is six-bit encoded
			// --------------------------------------------------------------
			int flags = buffer.get() & 0xFF;

			// --------------------------------------------------------------
			// Step 5: Read the 2 advertisement flag bytes, then skip one byte
			// --------------------------------------------------------------

			buffer.get(tmpTwoByteBuffer);
			// This byte is read only so that the encrypted block starts at byte 8.
			buffer.get();  // result not needed

			// --------------------------------------------------------------
			// Step 6: Validate the format byte
			//
			// Only 0x00 and 0x03 are supported.
			// --------------------------------------------------------------
			if (flags != 0x00 && flags != 0x03) return null;

			boolean sixBitEncoded = flags == 0x03;

			// --------------------------------------------------------------
			// Step 7: Read the 16-byte encrypted block
			// --------------------------------------------------------------
			final byte[] secData = new byte[16];
			// Bytes 8-23.
			buffer.get(secData);

			// --------------------------------------------------------------
			// Step 8: Decode the second advertisement flag byte
			//
			// Any of bits 0x20, 0x10 or 0x02 rejects the advertisement.
			// --------------------------------------------------------------
			int advFlags = tmpTwoByteBuffer[1] & 0xFF;

			// This is byte 6 of the manufacturer data. Example: 0x05 passes the reject bits, with
			// secret 1 and unbind 4, giving CATEGORY_SUB_DEVICE_UNBIND and index 100. 0x24 is
			// rejected by 0x20.
			int currentLowFlg  = advFlags & 0x0F;   // low nibble
			int currentHighFlg = advFlags & 0xF0;   // high nibble

			int currentIsLowPower = currentHighFlg & 0x20;
			int currentIsAppOTA   = currentHighFlg & 0x10;
			int currentUploadMAC  = currentLowFlg & 0x02;

			if (currentIsLowPower > 0 ||
				currentIsAppOTA > 0 ||
				currentUploadMAC > 0) {
				return null;
			}

			// --------------------------------------------------------------
			// Bits 0x01, 0x04 and 0x08 select the category and index.
			// --------------------------------------------------------------
			int BL_VALID_UNBIND = currentLowFlg & 0x04;
			int BL_VALID_PUBLIC = currentLowFlg & 0x08;

			int BL_VALID_SECRET = currentLowFlg & 0x01;

			// The public bit affects both the category and this flag.
			boolean isRemovingSubDevice = (BL_VALID_PUBLIC > 0);

			// Index value: 100 or 200
			int category, signalStrength;

			// Masking with 0x01 leaves only 0 or 1.
			if (BL_VALID_SECRET ==  1) {

				if ((BL_VALID_UNBIND > 0) || (BL_VALID_PUBLIC > 0)) {
					category = BleCategory.CATEGORY_SUB_DEVICE_UNBIND;
				} else {
					category = BleCategory.CATEGORY_SUB_DEVICE;
				}
				signalStrength = 100;
			} else {

				if ((BL_VALID_UNBIND > 0) || (BL_VALID_PUBLIC > 0)) {
					category = BleCategory.CATEGORY_SUB_DEVICE_BIND;
					signalStrength = 200;
				} else {
					// Neither the secret bit nor the unbind or public bits is set.
					return null;  // Not a supported advertisement type
				}
			}

			// --------------------------------------------------------------
			// Step 9: Locate the service data element (type = 0x16)
			// --------------------------------------------------------------
			byte[] deviceMac = findFirstTlvValue(0x16, original);
			if (deviceMac == null) return null;

			byte[] clipArray;
			// The element length counts the type byte as well as the value. An element of length
			// 12 holds 2 + 1 + 8 value bytes, and one of length 20 holds 2 + 1 + 16, so clipArray
			// exactly fills the rest.
			int currentTrueLength = deviceMac.length + 1;

			// Element length 12 → 8-byte array
			if ((currentTrueLength) == 12) {
				clipArray = new byte[8];
			}
			// Element length 20 → 16-byte array
			else if (currentTrueLength == 20) {
				clipArray = new byte[16];
			} else {
				return null;
			}

			// Parse the element:
			//   [0–1: skipped] [2: flag byte] [3…: clipArray]
			ByteBuffer macBuffer = ByteBuffer.wrap(deviceMac);
			macBuffer.get(new byte[2]);
			byte currentFlag = macBuffer.get();
			macBuffer.get(clipArray);

			boolean currentIsVendorWifiModule;

			// Only flag values 0 and 1 are accepted.
			switch (currentFlag) {
				case 0: currentIsVendorWifiModule = false; break;
				case 1: currentIsVendorWifiModule = true; break;
				default: return null;
			}

			// --------------------------------------------------------------
			// Step 10: Decrypt the 16-byte encrypted block
			//
			// The key is derived from clipArray.
			// --------------------------------------------------------------
			byte[] key = CryptoUtils.md5Digest(clipArray);
			// The key is the MD5 of the 8 or 16 clipArray bytes and is also used as the IV.
			byte[] decrypted = AesCipher.decryptAes(key, key, secData);

			String deviceValue;

			// Validate decrypted data:
			//   - if UTF-8 format → must be printable
			if (!sixBitEncoded && !ByteStringUtils.isPrintable(decrypted)) {
				return null;
			}

			// --------------------------------------------------------------
			// Step 11: Final formatting of decoded output
			//
			// Format 0x00 → UTF-8 string
			// Format 0x03 → six-bit encoded value
			// --------------------------------------------------------------
			if (sixBitEncoded) {
				// Six-bit values skip the printable check, since their decrypted bytes are not
				// text.
				deviceValue = SixBitCodec.bytesToSixBitString(decrypted);
			} else {
				deviceValue = ByteStringUtils.bytesToUtf8String(decrypted);
			}

			// --------------------------------------------------------------
			// Step 12: Assign parsed values into the device object
			// --------------------------------------------------------------
			device.setBLEDevBeanInfo(
				bound,
				protocolByte,
				ByteStringUtils.bytesToUtf8String(clipArray),
				clipArray,
				deviceValue,
				"",
				isRemovingSubDevice,
				currentIsVendorWifiModule,
				signalStrength,
				category
			);

			// The parsed result is returned to the scanner.
			return device;

		}

		// ------------------------------------------------------------------
		// Unsupported protocol byte.
		// ------------------------------------------------------------------
		return null;
	}

}
