package prg.innards.network.ircp;

/*
 For all IRCP IDs and constants
 */
public interface IRCPConstants {

    final public static byte HEADER = (byte)0xa5;     // Packet header byte


    final public static int HEADER_LENGTH = 8;        // Length of packet header
    final public static int SUBPACKET_HEADER_LENGTH = 4; // Length of subpacket header

    final public static int MODULE_ID_SOURCE_OFFSET = 4;// Position of Source Module ID
    final public static int MODULE_ID_DEST_OFFSET = 5;// Position of Destination Module ID
    final public static int MAJOR_OFFSET = 0;         // Position of Major type ID.
    final public static int MINOR_OFFSET = 1;         // Position of Minor type ID.
    final public static int SUBPACKET_LENGTH_OFFSET = 2 ; //Position of subpacket length in subpacket header
    final public static int SUBPACKET_PAYLOAD_OFFSET = 4; // Position of subpacket payload

/*
 * IRCP robot, module and message type identifiers.
 */

    // Protocol Information
final public static int IRCP_MAIN_PORT = 47806;
final public static String IRCP_MULTICAST_GROUP_PREFIX = "224.224.0.";

// Robot platform IDs
final public static byte LEO_ID     = (byte) 0x00; // Leonardo robotic platform
final public static byte ROCO_ID    = (byte) 0x01;
final public static byte HUGGABLE_ID = (byte) 0x02;
final public static byte NEXI_ID    = (byte) 0x03;
final public static byte MEBOT_ID   = (byte) 0x04;
final public static byte AIDA_ID    = (byte) 0x05;
final public static byte MADDOX_ID  = (byte) 0x06;
final public static byte NIMBUS_ID  = (byte) 0x07;
final public static byte KOMBUSTO_ID = (byte) 0x08;
final public static byte NEON_ID    = (byte) 0x09;
final public static byte PEPPER_ID  = (byte) 0x14;
final public static byte TWINBLUE_ID = (byte) 0x0b;
final public static byte TWINGREEN_ID = (byte) 0x0e;
final public static byte MC_ID      = (byte) 0x0f;
final public static byte JIJU_ID    = (byte) 0x0c;
final public static byte REMOTEINFLATOR_TASK_ID = (byte) 0x0d;

	// Module IDs
	final public static byte GRABBER_MODULE_ID =              0x00;
	final public static byte CLUSTER_ID_MODULE        =       0x02;
	final public static byte MOTOR_MODULE_ID          =       0x05;
	final public static byte BLOBTRACKER_MODULE_ID    =      0x07;
	final public static byte SPEECH_THRESH_MODULE_ID  =      0x0a;
	final public static byte VIRTUAL_MODULE_ID        =      0x0b;
	final public static byte JOINT_ATTENTION_VISUALIZER_MODULE_ID = 0x0c;
	final public static byte BEHIND_HEAD_VISION_MODULE_ID  =0x0d;
	final public static byte HEAD_POSE_TRACKER_MODULE_ID   =0x0e;
	final public static byte VISION_ALGORITHMS_MODULE_ID   =0x0f;
	final public static byte EYE_CAMERA_BLOB_FACE_MODULE_ID =0x10;
	final public static byte LOCAL_UPSAMPLER_MODULE_ID      =0x11;
        final public static byte MS_KINECT_MODULE_ID           =0x12;

	final public static byte SPEECH_PROSODY_MODULE_ID      =0x20;
	final public static byte LEOVIS_MODULE_ID               =0x21;
	final public static byte FACE_RECOGNITION_MODULE_ID     =0x22;
	final public static byte GAZE_DIRECTOR_MODILE_ID        =0x23;
	final public static byte DV_RECORDING_MODULE_ID         =0x24;
	final public static byte DV2_RECORDING_MODULE_ID        =0x25;
	final public static byte IRCP_VIDEO_RECORDING_MODULE_ID = 0x28;
	final public static byte CAMERA_VIEWER_MODULE_ID        =0x2b;
	final public static byte TACTILE_ANALYSIS_MODULE_ID     =0x30;
	final public static byte AR_TOOLKIT_CAM_MODULE_ID       =0x34;

	final public static byte SR_CLOSEST_BLOB_MODULE_ID      =0x40;
	final public static byte HOKUYO_MODULE_ID               =0x41;
	final public static byte HOKUYO_BLOB_FINDER_MODULE_ID   =0x42;


	final public static byte MOTOR_POSITIONS_MONITOR_MODULE_ID    = 0x5c;
	final public static byte SHUTDOWN_KNOB_MODULE_ID   =     0x57;
	final public static byte TOYS_MODULE_ID            =     0x59;
	final public static byte SPHINX_MODULE_ID          =     0x63;
	final public static byte MINDREADER_MODULE_ID          = 0x6a;
	final public static byte WII_REMOTE_MODULE_ID          = 0x6f;
	final public static byte IR_BLOB_TRACKER_MODULE_ID     = 0x70;
	final public static byte M3DM_SENSOR_MODULE_ID         = 0x71;

	final public static byte SYMPATHETIC_INTERFACE_ID  =     0x72;
	final public static byte MOTOR_SAFETY_MONITOR_MODULE_ID = 0x73; // gas tank
        final public static byte SWISS_RANGER_GRABBER_MODULE_ID =     0x7e;

	final public static byte BEHAVIOR_MODULE_ID        =     0x7f;
	final public static byte COLLISION_MODULE_ID       =     0x15; // IK Oriented collision detection

	final public static byte VICON_NAVIGATION_MODULE_ID       =     0x60; // m3mdnav, autonomous navigation
	final public static byte CEREPROC_MODULE_ID                  =     0x74;
        final public static byte STATE_MODULE_ID                     =     0x76;
        final public static byte UI_MODULE_ID                        =     0x61;

        // Gaze control module
	final public static byte FOLLOW_FACE_ID =0x77;

        // Camera control module
	final public static byte DRAGONBOT_CAM_ID =0x7a;

	// Dragonbot
	final public static byte DRAGONBOT_TELEOP_ID       =     0x7b;
	final public static byte DRAGONBOT_AUDIO_ID        =     0x7c;
	final public static byte DRAGONBOT_VISEME_ID       =    0x7d;
	final public static byte DRAGONBOT_SYMPATHETIC_ID  = (byte) 0x84;
	final public static byte DRAGONBOT_SUPERVISOR_ID   = (byte) 0x85;
	final public static byte DRAGONBOT_VISION_ID       = (byte)0x86;
	final public static byte DRAGONBOT_MC_ID       = (byte)0x87;
        final public static byte DMX_TARGET_MODULE_ID =0x6b;
        final public static byte SECONDARY_MOTOR_MODULE_ID  =0x6c;
        final public static byte CAMERA_SENDER_MODULE_ID         =0x6d;

        final public static byte PROJECTOR_CONTRO_MODULE_ID= 0x6e;
        final public static byte PROJECTOR_PANEL_MODULE_ID= 0x79;
        final public static byte COLOR_TRACK_MODULE_ID= (byte) 0x81;
        final public static byte TUIO_TRACK_MODULE_ID= (byte) 0x82;
        final public static byte LED_TRACK_MODULE_ID= (byte) 0x83;

	final public static byte LIVE_AUDIO_MODULE_ID =           0x75;
        final public static byte ANDROID_IRCP_BRIDGE_MODULE_ID =     0x3a;
        final public static byte MSRS_MODULE_ID =0x64;
        final public static byte HUGGABLE_CAM_ID =0x78;

        final public static byte HUGGABLE_TELEOP_ID       =     (byte) 0x99;
	final public static byte HUGGABLE_AUDIO_ID        =     (byte) 0x98;
	final public static byte HUGGABLE_VISEME_ID       =     (byte) 0x97;
	final public static byte HUGGABLE_SYMPATHETIC_ID  =     (byte) 0x96;
	final public static byte HUGGABLE_SUPERVISOR_ID   =     (byte) 0x95;
        final public static byte HUGGABLE_VISION_ID   =     (byte) 0x94;

        final public static byte IMAGEDATA_MODULE_ID                 =    (byte) 0x80;

        final public static byte SOUND_MODULE_ID =           0x65;

        final public static byte IMU_MODULE_ID =         0x31;
        final public static byte TOUCH_CLASSIFYER_MODULE_ID = 0x33;

        final public static byte GUI_MODULE_ID = 67; //0x43

final public static byte USARSERVER_MODULE_ID            =     0x01;
final public static byte TEST_MODULE_ID                  =     0x02;
final public static byte CARMEN_MODULE_ID                =     0x03;
final public static byte CARMEN2C5M_MODULE_ID            =     0x04;
final public static byte CBR_MODULE_ID                   =     0x06;




// Mindset light node
final public static byte MDS_POINT_MODULE_ID             =    (byte) 0x88;

// For unicast of data that must reach every client even on multicast networks
final public static byte DATA_DISPATCHER_MULTICAST_CHANNEL = (byte) 0xc8;

final public static byte FACE_API_MODULE_ID        =     0x50;
final public static byte PHASE_SPACE_MODULE_ID        =     0x2c;
final public static byte ERROR_LOGGER_MODULE_ID        =     0x2d;
final public static byte SOUND_LEVEL_MONITOR_MODULE_ID        =     0x2e;
final public static byte PROJECTOR_DISPLAY_MODULE_ID=0x2f;



public interface ADDRESS_RESOLUTION {
    final public static byte MAJOR_TYPE    = (byte) 0xff;       // Major Type for all ADDRESS_RESOLUTION messages
       final public static byte REQUEST     =    0x00;       // Request the IP address associated with a specific module ID
       final public static byte REPLY       =    0x01;       // Reply to a message with the IP address associated with a specific module ID
       final public static byte TABLE       =    0x02;       // Message with current Module Table
       final public static byte SERVER_MODULE_ID =    (byte) 0x7f;  // Address Resolution Server Module ID
 // Offsets:
       final public static int TYPE_OFFSET        =       0;          // Position of Address Resolution Message Type
       final public static int MODULE_ID_OFFSET   =       1;          // Position of Address Resolution Source Module ID
       final public static int PORT_OFFSET        =       2;          // Position of IRCP Port Of Requested Module
       final public static int IP_OFFSET          =       4;          // Position of IP Address Of Requested Module
}



    public interface CONTEXT_TREE{
        final public static byte MAJOR_TYPE = (byte) 0x21;
        final public static byte SYNCH_PACKET = (byte) 0x25;  // The packets that actually carry the frames
        final public static byte FULL_SYNCH_REQUEST = (byte) 0x27;  // Restart and request full synch
        final public static byte FULL_SYNCH_RECEIPT = (byte) 0x29;  // Receipt for a full synch request
    }

    public interface MOTION {
            final public static byte MAJOR_TYPE = 0x00;       // Major Type ID
            final public static byte REQUEST_RESPONSE =  0x00; // The IP and Name of the requesting module are returned in this record.
            final public static byte MOTOR_NAMES     =   0x04; // All the currently supported motor names.
            final public static byte ENABLE_MOTORS     =   0x02; // A list of motor names to be enabled at high power.
            final public static byte DISABLE_MOTORS     =   0x03; // A list of motor names to be disabled at low power.
            final public static byte RETREATING       =   9;
            final public static byte SET_TARGET_POSITIONS =  0x10;
            final public static byte ACTUAL_POSITIONS  =   0x11;
            final public static byte CURRENTS =  (byte) 0x12; // Motor currents as measured by the module/drive electronics.
            final public static byte REPORTED_VALUES =  (byte) 0x13;
            final public static byte SET_VALUES =  (byte) 0x14; // In this packet: Index, value, one byte each.
            final public static byte REQUEST_VALUES =  (byte) 0x16; // A string of integers, each a byte.
            final public static byte REQUEST_PROCESS_STATUS =  (byte) 0x20;
            final public static byte REPORTED_PROCESS_STATUS =  (byte) 0x21;
 } // End MOTION Subtaggery

    public interface SOUND
      {	final public static byte MAJOR_TYPE = 0x0a;
	final public static byte PLAY_SOUND =   0x02;
      } // End SOUND Subtaggery

    public interface MSRS
      {	final public static byte MAJOR_TYPE = 69;
	final public static byte MOTOR_DOFS_REQUEST =   0x00; // When you get a motion system first packet
        final public static byte MOTOR_VALUE_SENDING = 0x01;
        final public static byte ENABLE_DISABLE_JUN_PUPPETERING = 0x02;
        final public static byte TOGGLE_SOUNDS_WHEN_IDLE = 0x03;
        final public static byte AUTO_LOOK_AT = 0x04;
      } // End MSRS Subtaggery

    public interface POTS
      {	final public static byte MAJOR_TYPE = 0x12;
	final public static byte OUTGOING   =   0x02;
        final public static byte RECEIVED   =   0x01;	

}

    public interface REMOTE_CONTROL {
        //This is for the remote control through vision module.
        final static byte MAJOR_TYPE = 0x05;
      final byte BEHINDHEAD_CLICK_DATA = 0x01;
      final byte EYE_CLICK_DATA = 0x02;
      final byte EXPRESSION = 0x10;
      final byte ANIMATION_PROGRESS = 0x11;
      final byte EYE_CENTER_OFFSET = 0x20;
      final byte LOOKAT_LOCATION = 0x21;
    }

    public interface LILGUY {
      // Lil Guy Generated Packet Types
      final static byte MAJOR_TYPE = 0x32;

      final static byte REQUEST_ANIMATION = (byte)0x50;
      final static byte REQUEST_EXPRESSION = (byte)0x51;
      final static byte REQUEST_CAMERA_MODE = (byte)0x52;

      final static byte REQUEST_PUPPETEERING_MODE = (byte)0x53;

      final static byte FOOT_PAD_PRESSED = (byte)0x54;
    }

    public interface REMOTESTATE {
      final static byte MAJOR_TYPE = 0x0b;
      final static byte DATA = 0x05;
    }


    public interface USERINTERFACE {
        final static byte MAJOR_TYPE = 0x1c;
        final static byte SYNC_PACKET = (byte) 0x0a; // sync interface
        final static byte REQST_UI_PACKET = (byte) 0x0b; // send a request to the robot to tell it send the new interface
        final static byte KEYBOARD_INFO = (byte) 0x02; // mini packet of multi-mode keyboard events
    }

        public interface BEHAVIOR_COMMANDS {
                final static byte MAJOR_TYPE = (byte) 0x11;

                final static byte ANIMATION_NUM_PACKET = (byte) 0x07; // This packet commands the behavior module to send an animation packet.
                final static byte LOOKAT_ORIENTATION_NUM_PACKET = (byte) 0x08; // This packet commands the behavior module to send a lookat packet.
                final static byte XY_CONTROLLER = (byte) 0x09; // Sends a pool table position of the ball from vision
        final static byte AUTONOMOUS_BEHAVIOR_CONTROL_PACKET = (byte) 0x06;
        } // End BEHAVIOR_COMMANDS Subtaggery


            public interface FC_ENV {
                final static byte MAJOR_TYPE = (byte) 0x36;
                final static byte UPDATE_PROJECTOR_INFO = (byte) 0x01;
                            final static byte UPDATE_PROJECTOR_REQUEST = (byte) 0x02;

                            final static byte TRACK_OBJECT = (byte) 0x03;
                final static byte TABLE_LOOK_AT = (byte) 0x04;

                            final static byte CALIBRATION = (byte) 0x05;
            }



    public interface TEMPERATURE {
			final static byte MAJOR_TYPE = 0x07;
        final static byte IS_SAFE = 0x01;
    }

    public interface COLLISION {
        final static byte MAJOR_TYPE = (byte) 0x50;
        final static byte TYPE_JOINTANGLES = (byte) 0x00;
        final static byte TYPE_RESULT = (byte) 0x01;
    }



	public interface TOUCH
      {	final static byte MAJOR_TYPE = (byte) 0x04;
        final static byte RAW_DATA = (byte) 0x02;
        final static byte SENSOR_FIRING = (byte) 0x0b;
        final public static byte INITIAL_TOUCH = (byte) 0x0f;
        final static byte PROCESSED = (byte) 0x0e;
        final public static byte FORCE_SENSORS = (byte) 0x80; // Used for calibrating the FSR module
        final static byte FSR_VALUES         = (byte) 0x92; // Used for sending FSR values
        final static byte TOUCHED = (byte) 0x0d;
        final static byte UNTOUCHED = (byte) 0x0c;
        final static byte REQUEST_SENSOR_THRESHOLDS          = (byte) 0x20; // Remote request of the thresholds for sensors
        final static byte SENSOR_THRESHOLDS                  = (byte) 0x21; // Reply with the thresholds for sensors
        final static byte SET_THRESHOLD                  = (byte) 0x0f; // Command by which the existing factor/threshold of a sensor can be altered
      } // End TOUCH Subtaggery

    

    public interface USAR_SIM
      {	final static byte MAJOR_TYPE = (byte) 0x20;
	final static byte RANGE_FINDER            = (byte) 0x00;
        final static byte GROUND_TRUTH            = (byte) 0x01;
        final static byte ODOMETRY                = (byte) 0x02;
	final static byte WHEEL_VELOCITIES        = (byte) 0x03;
        final static byte TRANS_ROT_VELOCITIES    = (byte) 0x04;
        final static byte LASER_DATA              = (byte) 0x05;
      } // End USAR_SIM Subtaggery

    public interface CARMEN
    { final static byte MAJOR_TYPE = (byte) 0x10;
      final static byte VELOCITY = (byte) 0x00;
      final static byte SET_POSE = (byte) 0x01;
      final static byte ODOMETRY = (byte) 0x02;
      final static byte LASER_RANGE = (byte) 0x03;
      final static byte MAP_DATA = (byte) 0x0b;
      final static byte MAP_HEADER = (byte) 0x0c;
      final static byte GLOBAL_POS = (byte) 0x05;
        final static byte PLAN_MSG = (byte)0x06;
        final static byte NAVIGATOR_STATUS = (byte) 0x07;
        final static byte AUTONOMOUS_STOPPED = (byte) 0x08;
        final static byte QUERY = (byte) 0x09;
        final static byte TRUE_POSE = (byte) 0x0a;
    }

      public interface IMU {
      final static byte  MAJOR_TYPE = (byte) 0x08;
      final static byte  MOTION =   (byte) 0x01;
      final static byte ORIENTATION = (byte) 0x02;
      final static byte  MOVED =  (byte) 0x03;
      final static byte  ACCELERATION =  (byte) 0x04;
      final static byte  ROTATION      = (byte) 0x05;
      }

    public interface CBR {
    final static byte MAJOR_TYPE = (byte) 0x35;
    final static byte CBR_QUERY = (byte) 0x01;
    final static byte CBR_RESPONSE = (byte) 0x02;
    final static byte CBR_HUMAN_FB = (byte) 0x03;
    final static byte CBR_NEW_CASES = (byte) 0x04;
}

    
    public interface REMOTE_TEXT_DISPLAY {
			final static byte MAJOR_TYPE = (byte) 0x90;
			final static byte DISPLAY_STRING = (byte) 0x1;
			final static byte DISPLAY_STRING_FORMATTED = (byte) 0x2;
			final static byte GET_DISPLAYED_STRING = (byte) 0x3;
			final static byte DISPLAYED_STRING = (byte) 0x4;
			final static byte HIDE_DISPLAY = (byte) 0x5;
		}
    
    public interface M3DM {
    final static byte MAJOR_TYPE = (byte) 0x27;
    final static byte QUATERNION_VALUES = (byte) 0x0;
}

    public interface ANDROID {
    final static byte MAJOR_TYPE = (byte) 0x31;
      final static byte ALL_SENSOR_DATA = (byte) 0x01;
      final static byte ORIENTATION = (byte) 0x02;
      final static byte RAW_CAM_DATA = (byte) 0x03;
      final static byte AUDIO_DATA = (byte) 0x04;
      final static byte AUDIO_TRIGGER = (byte) 0x05;
      final static byte FACE_DATA = (byte) 0x06;
      final static byte AUDEME_DATA = (byte) 0x07;
      final static byte IK_DATA = (byte) 0x08;
      final static byte ANIM_TRIGGER_DATA = (byte) 0x09;
      final static byte MOTOR_CMD = (byte) 0x0a;
      final static byte ERROR_LOG = (byte) 0x0b;
      final static byte EXPRESSION_TRIGGER = (byte) 0x0c;
      final static byte MOTION_TRIGGER = (byte) 0x0d;
      final static byte IK_TRIGGER = (byte) 0x0e;
      final static byte SYMPATHETIC_TRIGGER = (byte) 0x0f;
      final static byte EMOTION_TRIGGER = (byte) 0x10;
      final static byte ATTENTION_TRIGGER = (byte) 0x11;
      final static byte STATE_TRIGGER = (byte) 0x12;
      final static byte SPEECH_REC_REQUEST = (byte) 0x13;
      final static byte SPEECH_SYNTH = (byte) 0x14;
      final static byte MOTION_STATE = (byte) 0x15;
      final static byte SPEECH_REC_RESULTS= (byte) 0x16;
      final static byte FRUIT_DATA = (byte) 0x17;
      final static byte TABLE_TOUCH_DATA = (byte) 0x18;
      final static byte SPEAKER_DATA = (byte) 0x19;
    final static byte OBJECT_DATA = (byte) 0x20;
    final static byte VISEME_DATA = (byte) 0x21;
    final static byte ACTION_TRIGGER = (byte) 0x22;
    final static byte SYNC_TRIGGER = (byte) 0x23;
    final static byte TELEOP_POSE = (byte) 0x24;
    final static byte FOCUS_REQUEST = (byte) 0x25;
    final static byte FOCUS_DATA = (byte) 0x26;
    final static byte TELEOP_GAZE = (byte) 0x27;
    final static byte ROBOT_LIVELINESS = (byte) 0x28;
    final static byte START = (byte) 0x29;
    final static byte FOCUS_DATA_3D = (byte) 0x30;
    final static byte DRAGONBOT_STATUS = (byte) 0x32;
    final static byte DEBUG = (byte) 0x33;
    final static byte ONOFF_CTRL = (byte) 0x34;
    final static byte LOGICALDOF_CMD = (byte) 0x35;
    final static byte BLINK_DATA = (byte) 0x36;


  }

	// Auditory Message
	public interface AUDITORY {
		final static byte MAJOR_TYPE = (byte) 0x03;
		final static byte PHONEME_CHANGE = (byte) 0x02;
		final static byte SPEECH_COMMAND = (byte) 0x07;
		final static byte SPEECH_PROSODY = (byte) 0x08;
		final static byte LIVE_LIP_SYNC = (byte) 0x09;
                final static byte SPHINX_CORRECTOR_MODULE = (byte) 0x10;
                final static byte SOUND_LEVEL = (byte) 0x7f;

                // CrossModule stuff
                final static byte NAUTILUS_PARSE_ARRAY = (byte) 0x80;

                // Incoming/Audio Module
                final static byte SOUND_THRESHOLDING = (byte) 0x81;
                final static byte RAW_AUDIO_DATA = (byte) 0x82;
                final static byte AUDIO_FORMAT = (byte) 0x83;

                // Outgoing/Speech Synthesis
                final static byte CEREPROC_RAW_AUDIO = (byte) 0x84;
                final static byte CEREPROC_PHONEMES = (byte) 0x85;
                final static byte CEREPROC_QUERY = (byte) 0x86;

	}

        // Behavior Message
        public interface BEHAVIOR {
                final static byte MAJOR_TYPE = (byte) 0x7f;
                final static byte PRESS_NOTIFICATION = (byte) 0x7b;
                final static byte SALIENCY = (byte) 0x7c;

                // Face labeling
                final static byte FACE_LABELING_EVENT = (byte) 0xc8;
                final static byte FACE_LABELING_RECEIPT = (byte) 0xc9;
                final static byte FACE_CLASSIFICATION = (byte) 0xca;

                 // Debugging
                final static byte DEBUG_TEXT = (byte) 0xcf;
        }

public interface RECORDING {
	final static byte MAJOR_TYPE             =        0x33;
    final static byte START_RECORDING        =     0x20;
    final static byte STOP_RECORDING         =        0x22;
    final static byte RECORDING_STARTED_RECEIPT =    0x40;
    final static byte RECORDING_STOPPED_RECEIPT =    0x42;
}


       public interface VISION
   	   { final static       byte MAJOR_TYPE = (byte) 0x02;
       final static byte FRAME_NUM_PACKET = (byte) 0x0f;
               final static byte ANIMATION_NUM_PACKET = (byte) 0x07;  // This packet sends two ints composed of 8 shorts. These are the names of 16 frames that should be moved. The frames will be moved towards their positions so a frame number of 0 will move towards position 0.
       final static byte LABEL_PACKET = (byte) 0x08;   // This packet labels a list of 16bit images by deleting the images and then creating new ones in the memory map
       final static byte GOTO_LABEL_PACKET = (byte) 0x09;
       final static byte REMOVE_LABEL_PACKET = (byte) 0x10;  // This packet removes a labeled image from the memory map
       final static byte AUTONOMOUS_LOOK_AT_PACKET = (byte) 0x05; // Sent out periodically (currently) to helper models attempting to locate an object in image space
       final static byte MOTION_PACKET = (byte) 0x11; // Vision's "weights" and other data sent to the Vision Viewers
       final static byte GREETING_PACKET = (byte) 0x13; // Sent when Vision Module Greets (greets to any viewers that may need it
       final static byte OVERHEAD_CHANNEL_ID = (byte) 0x80; // Sent as a header from the CameraSender Module.
       final static byte BEHINDHEAD_CHANNEL_ID= (byte) 0x81; // Sent as a header from the CameraSender Module.
       final static byte EYE_CHANNEL_ID       = (byte) 0x82; // Sent as a header from the CameraSender Module.
       final static byte LABELED_VISION_PACKET = (byte) 0x83;
              final static byte LABELED_VISION_PACKET_UNICAST = (byte) 0x1f;
              final static byte HUMAN_FACE = (byte) 0x86;
       final static byte AR_TOOLKIT_MARKER_DATA = (byte) 0x8b;
              final static byte MOTION_IN_FRAME = (byte) 0x8c;
              final static byte VISUAL_OBJECT = (byte) 0x41;
              final static byte VISUAL_OBJECT_UNICAST = (byte) 0x05;
              final static byte POINTER_COORD = (byte) 0x8e;


            final static byte POINT_TO_OBJECT = (byte) 0x91;

            // Gazefollowing between Leo and UglyMug
              // The next eight items all follow the same format: they are 3 bytes long.
              final static byte JOINT_ATTENTION_LEO_GAZE = (byte) 0x96; //Indicates which channels Leo can see
              final static byte BLOB_OFFSET_VECTOR = (byte) 0x97; //Brightness, hue (ignored currently), Offset X (computed by UglyMug), OffsetY
              final static byte FACE_OFFSET_VECTOR = (byte) 0x98;
              final static byte PUPIL_LOCATION_VECTOR = (byte) 0x99;

              final static byte FACE_TRACKING_NODES = (byte) 0x99;
              final static byte FACE_TRACKING_PROPERTIES = (byte) 0x9a;
              final static byte FACE_TRACKING_TALK = (byte) 0x9b;
              final static byte FACE_TRACKING_BROW_INFO = (byte) 0x9d;
              final static byte FACE_TRACKING_MOUTH_INFO = (byte) 0x9e;

              final static byte HOKUYO_BLOB_DATA = (byte) 0xa0;

        final static byte MIND_READER_MIND_STATE = (byte) 0xb4;
        final static byte MIND_READER_FACE_POINTS = (byte) 0xb5;
        final static byte MIND_READER_FACIAL_GESTURES = (byte) 0xb6;
	final static byte HUGGABLE_LOOK_AT_PACKET  = (byte)0xb7;

	// SR
	final static byte SR_CLOSEST_BLOB_3D = (byte)0xb8;
	final static byte SR_HUMAN_POINTING_3D = (byte)0xb9;
	final static byte SR_DEPTH_FOR_VECTOR_REQUEST = (byte)0xba;
        final static byte SR_DEPTH_FOR_VECTOR_RESPONSE = (byte)0xbb;

        // Hokuyo
                final static byte HOKUYO_SCAN = (byte)0xbc;

                final static byte XY_ANGLES_TO_FACES = (byte)0xbd;

		final static byte HUGGABLE_POINT_AT_PACKET = (byte)0xBe;

                // Headpose tracking
               final static byte HEAD_POSE_DATA = (byte)0xdc;


               final static byte  STREAM_TO_ROBOTPHONE = (byte) 0xdd;
                final static byte  STREAM_FROM_ROBOTPHONE = (byte) 0xde;
                final static byte FACE_API_PACKET = (byte) 0xdf;
                final static byte FACE_API_PARAMS = (byte) 0xe0;
                final static byte FACE_API_HEAD_POSITION_N_POSE = (byte) 0xe1;
                final static byte FACE_API_FACE_POSITION = (byte) 0xe2;

                final static byte PHASE_SPACE_MARKERS = (byte) 0xe3;

                final static byte MS_KINECT_SKELETON = (byte) 0x4d;
                final static byte MS_KINECT_FEEDBACK = (byte) 0x4e;
                final static byte MS_KINECT_POINTING_TO = (byte) 0x50;

                //From Maddox and Nexi
                final static byte MADDOX_KINECT_DEPTH_ID = (byte)0x4b;
                final static byte MADDOX_KINECT_COLOR_ID = (byte)0x4c;
                final static byte MADDOX_KINECT_COLORBLOB_3D = (byte)0x52;
                
                final static byte NEXI_KINECT_DEPTH_ID = (byte)0x54;
                final static byte NEXI_KINECT_COLOR_ID = (byte)0x55;
                final static byte NEXI_KINECT_COLORBLOB_3D = (byte)0x53;

				// Puzzle Piece Recognition
                final static byte COLOR_IMAGE_PACKET = (byte) 0x84;

                //Swiss Ranger
								final static byte SWISSRANGER_IMAGE_PACKET = (byte) 0x85;

								// Google Tracking
								final static byte GOOGLE_TRACKER_DATA = (byte) 0x4f;
}

    public interface WII_REMOTE {
        final public static byte MAJOR_TYPE = (byte)0x25;
        final public static byte IR_SENSOR_XY = (byte)0x0;
        final public static byte CLASSIFICATION = (byte)0x1;
        final public static byte MODE_CHANGE = (byte)0x2;
        final public static byte ACCELERATION_DATA = (byte)0x3;
        final public static byte BUTTON_STATE_DATA = (byte)0x4;
        final public static byte RAW_IR_POINTS = (byte)0x5;
    }

    public interface IR_BLOB_TRACKER {
        final public static byte MAJOR_TYPE = (byte)0x26;
        final public static byte SENT_DATA = (byte)0x0;
    }
    public interface DATA_DISPATCHER {

	// Data relayed to clients that have registered interest, for networks
	// where multicast does not reach every client.

	final static byte MAJOR_TYPE = (byte) 0x91;

	final static byte DATA = 0x01;

    }
        public interface TOYS {
			final static byte MAJOR_TYPE = (byte) 0x06;
			final static byte TOY_COMMAND = (byte) 0x01;
            final static byte TOY_STATE = (byte) 0x02;
            final static byte BOX_COMMAND = (byte) 0x03;

    }

}
