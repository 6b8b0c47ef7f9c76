/*
 * Numeric identifiers for IPTC metadata: record numbers, then dataset numbers within the envelope,
 * application and object data records. IPTCParser files each entry under the record number
 * followed by the dataset number as one decimal string, so these values are what a caller joins to
 * build lookup keys for IPTCEditor.
 */
package com.cytania.reader.iptc;

public interface IPTCConstants {

    /**
     * Record numbers are the second byte of each entry header read by IPTCParser.parseEntry.
     */
    public static final int ENVELOPE_RECORD = 1;
    public static final int APPLICATION_RECORD = 2;
    public static final int DIGITAL_NEWSPHOTO_PARAMETER_RECORD = 3;
    public static final int ABSTRACT_RELATIONSHIP_RECORD = 6;
    public static final int PRE_OBJECTDATA_DESCRIPTOR_RECORD = 7;
    public static final int OBJECTDATA_RECORD = 8;
    public static final int POST_OBJECTDATA_DESCRIPTOR_RECORD = 9;

//    Envelope Record(1)
    public static final int RECORD_VERSION = 0;
//    Application Record(2)
    public static final int OBJECT_REFERENCE = 3;
    /**
     * Dataset numbers are the third header byte; OBJECT_NAME in record 2 is stored under the key
     * "25".
     */
    public static final int OBJECT_ATTRIBUTE_REFERENCE = 4;
    public static final int OBJECT_NAME = 5;
    public static final int EDIT_STATUS = 7;
    public static final int EDITORIAL_UPDATE = 8;
//    Urgency
    public static final int URGENCY = 0x0a;
    /**
     * Hex values are still plain dataset numbers: SUBJECT_REFERENCE, 0x0c, is 12, so in record 2
     * its key is "212".
     */
    public static final int SUBJECT_REFERENCE = 0x0c;
    public static final int CATEGORY = 0x0f;
    public static final int SUPPLEMENTAL_CATEGORY = 0x14;
    public static final int FIXTURE_IDENTIFIER = 0x16;
    /**
     * KEYWORDS is 0x19, that is 25, giving key "225"; every entry with this dataset shares that
     * one key and IPTCEditor tells them apart by index.
     */
    public static final int KEYWORDS = 0x19;
    public static final int CONTENT_LOCATION_CODE = 0x1a;
    public static final int CONTENT_LOCATION_NAME = 0x1b;
    public static final int RELEASE_DATE = 0x1e;
    public static final int RELEASE_TIME = 0x23;
    public static final int EXPIRATION_DATE = 0x25;
    public static final int EXPIRATION_TIME = 0x26;
    public static final int SPECIAL_INSTRUCTIONS = 0x28;
    public static final int ACTION_ADVISED = 0x2a;
    public static final int REFERENCE_SERVICE = 0x2d;
    public static final int REFERENCE_DATE = 0x2f;
    public static final int REFERENCE_NUMBER = 0x32;
    /**
     * DATE_CREATED, 0x37, is 55, so its key in record 2 is "255".
     */
    public static final int DATE_CREATED = 0x37;
    public static final int TIME_CREATED = 0x3c;
    public static final int DIGITAL_CREATION_DATE = 0x3e;
    public static final int DIGITAL_CREATION_TIME = 0x3f;
    public static final int ORIGINATING_PROGRAM = 0x41;
    public static final int PROGRAM_VERSION = 0x46;
    public static final int OBJECT_CYCLE = 0x4b;
    public static final int BYLINE = 0x50;
    public static final int BYLINE_TITLE = 0x55;
    public static final int CITY = 0x5a;
    public static final int SUBLOCATION = 0x5c;
    public static final int PROVINCE_STATE = 0x5f;
    public static final int COUNTRY_PRIMARY_LOCATION_CODE = 0x64;
    public static final int COUNTRY_PRIMARY_LOCATION_NAME = 0x65;
    public static final int ORIGINAL_TRANSMISSION_REFERENCE = 0x67;
    public static final int HEADLINE = 0x69;
    public static final int CREDIT = 0x6e;
    public static final int SOURCE = 0x73;
    public static final int COPYRIGHT_NOTICE = 0x74;
    public static final int CONTACT = 0x76;
    public static final int CAPTION_ABSTRACT = 0x78;
    public static final int WRITER_EDITOR = 0x7a;
    public static final int RASTERIZED_CAPTION = 0x7d;
    public static final int IMAGE_TYPE = 0x82;
    public static final int IMAGE_ORIENTATION = 0x83;
    public static final int LANGUAGE_IDENTIFIER = 0x87;
    public static final int AUDIO_TYPE = 0x96;
    public static final int AUDIO_SAMPLING_RATE = 0x97;
    public static final int AUDIO_SAMPLING_RESOLUTION = 0x98;
    public static final int AUDIO_DURATION = 0x99;
    public static final int AUDIO_OUTCUE = 0x9a;

//    Pre-object Data Descriptor Record(7)
//    none yet
//    Object Data Record(8)
    public static final int OBJECTDATA_PREVIEW_FILE_FORMAT = 0xc8;
    public static final int OBJECTDATA_PREVIEW_FILE_FORMAT_VERSION = 0xc9;
    public static final int OBJECTDATA_PREVIEW = 0xca;
//Post-object Data Descriptor Record(9)
//    none yet

}
