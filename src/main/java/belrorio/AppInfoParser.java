package belrorio;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes DVB application information table sections into AppInfoTable entries, one per
 * application that carries both a class string and a name.
 */
public final class AppInfoParser extends SimpleMetadataDecoder{
    /**
     * Parses an application information table.
     *
     * @param sectionData The section data to parse.
     * @return The parsed entries, or null if there are none.
     */
    private static Metadata parseAppInfoTable(ParsableBitArray sectionData) {
        // Skip the table header up to the section length.
        sectionData.skipBits(12);

        // This field gives the number of bytes in the section, starting immediately following the
        // section_length field, and including the CRC.
        int sectionLengthBits = sectionData.readBits(12);
        // Byte offset where the CRC begins. After 24 header bits the position is byte 3, so a
        // section length of 100 gives 3 + 100 - 4 = 99.
        int sectionEnd = sectionData.getBytePosition() + sectionLengthBits - CRC_SIZE;

        // Skip the rest of the header up to the descriptors loop length.
        sectionData.skipBits(44);

        // This 12 bit field gives the number of bytes in the following DVB descriptors loop.
        int globalDescriptosLengthBits = sectionData.readBits(12);
        // The global descriptors are skipped whole and none of their content is used.
        sectionData.skipBytes(globalDescriptosLengthBits);

        // Skip the header of the application loop.
        sectionData.skipBits(16);

        ArrayList<Metadata.Entry> entries = new ArrayList<>();
        while (sectionData.getBytePosition() < sectionEnd) {
            // Skip the application identifiers.
            sectionData.skipBits(48);
            // Stored as the type of the resulting entry.
            int applicationType = sectionData.readBits(8);

            // Skip reserved (4)
            sectionData.skipBits(4);
            // Reads application_descriptors_loop_length
            int descriptorsLoopLength = sectionData.readBits(12);

            int descriptorsEnd = sectionData.getBytePosition() + descriptorsLoopLength;
            String applicationName = null;
            String applicationClass = null;
            while (sectionData.getBytePosition() < descriptorsEnd) {
                int descriptorTag = sectionData.readBits(8);
                int descriptorLength = sectionData.readBits(8);
                // Computed before the body is read, so the position can be reset no matter how
                // much of the body was consumed.
                int nextDescrPosition = sectionData.getBytePosition() + descriptorLength;

                if (descriptorTag == DESCRIPTOR_TAG_APPLICATION) {
                    int applicationProfile = sectionData.readBits(16);
                    sectionData.skipBits(8);
                    // Read the application class strings and skip the label bytes following each
                    if (applicationProfile == MHP_APPLICATION) {
                        // Only the last class string in the descriptor is kept. Each one is a
                        // length-prefixed ASCII string followed by a count of length-prefixed
                        // labels.
                        while (sectionData.getBytePosition() < nextDescrPosition) {
                            applicationClass = sectionData.readBytesAsString(sectionData.readBits(8), Charsets.US_ASCII);
                            int transportProtoLabelsLoopLength = sectionData.readBits(8);
                            for (int i = 0; i < transportProtoLabelsLoopLength; i++) {
                                sectionData.skipBytes(sectionData.readBits(8));
                            }
                        }
                    }
                } else if (descriptorTag == APPLICATION_NAME_DESCRIPTOR_TAG) {
                    applicationName = sectionData.readBytesAsString(descriptorLength, Charsets.US_ASCII);
                }
                // Moves to the end of the descriptor, so unknown tags and partly read bodies never
                // shift where the next tag is read.
                sectionData.setPosition(nextDescrPosition * 8);
            }
            sectionData.setPosition(descriptorsEnd * 8);

            // Applications lacking either descriptor are dropped. The stored value is the class
            // followed directly by the name.
            if (applicationClass != null && applicationName != null) {
                entries.add(new AppInfoTable(applicationType, applicationClass + applicationName));
            }
        }

        // Callers get null rather than an empty Metadata when no application qualified.
        return entries.isEmpty() ? null :  new Metadata(entries);
    }

    @Nullable
    @Override
    protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        // Only sections whose first byte is 0x74 are parsed. The bit array starts at the array's
        // first byte, so this byte is also inside the 12 bits skipped first.
        if(buffer.get() == 0x74) {
            ParsableBitArray input = new ParsableBitArray(buffer.array(), buffer.limit());
            return AppInfoParser.parseAppInfoTable(input);
        }
        return null;
    }

    /**
     * Size of a CRC at the end of a section.
     */
    private static final int CRC_SIZE = 4;

    /**
     * Descriptor tag found in the application information table.
     */
    private static final int APPLICATION_NAME_DESCRIPTOR_TAG = 21;
    /**
     * Descriptor tag found in the application information table.
     */
    private static final int DESCRIPTOR_TAG_APPLICATION = 2;
    /**
     * Value of the 16-bit descriptor field whose application class strings are parsed.
     */
    private static final int MHP_APPLICATION = 3;
}
