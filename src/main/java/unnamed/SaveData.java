/*
 * Holds the persistent game state and a ten-entry high-score table, kept as a single record with
 * id 104. save writes the fields as a fixed sequence of ints, UTF strings and booleans, and load
 * reads them back in the same order, so any added or moved field must change both methods
 * together. When no record exists, load calls reset, which fills in defaults and saves them at
 * once. insertScore places lastScore in the table and saves.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData {
	
	public int     stage;
	public int     difficulty;
	public int     header;
	public int     lives;
	public int[]     unlocks;
	public String[]     names;
	public int[]     scores;
	public int soundSetting;
	public int vibrateSetting;
	public boolean showHints;
	public int musicSetting;
	public int     speed;
	public int     level;
	public int     bonus;
	public int     extra;
	public boolean hintsOn;
	public boolean tutorialDone;
	public int points;
	public int lastScore;
	public int rank;

    /**
     * Returns 0 when unlocks is null; otherwise it counts the nonzero entries.
     */
    public int   countUnlocked() {
        int count = 0;
        if (unlocks != null)
            for (int i = 0; i < unlocks.length; i++)
                if (unlocks[i] != 0) count++;
        return count;
    }
    /**
     * The default table is in descending order; reset copies it in, and insertScore shifts it down
     * one slot below a new entry.
     */
    public int defaultScores[] =new int[] {10023, 9838, 9278, 8634, 7483, 6234, 1023, 814, 531, 295};
    

    /**
     * The fields are always null at this point, so the arrays are always created; their lengths of
     * 9, 10 and 10 fix how many values the record holds.
     */
    public SaveData() {
    	if (unlocks == null) unlocks = new int[9];
    	if (scores == null) scores =new int[10];
    	if (names == null)  names = new String[10];
    }

    public boolean load() {
        boolean result = false;
        byte[] data = RecordStore.readRecord(104); //save record id

        // A missing record triggers reset, which also writes a fresh record, but load still
        // returns false.
        if (data == null) {
            reset();
        } else
        	try {
        		ByteArrayInputStream dataArray = new ByteArrayInputStream(data);
        		try {
        			DataInputStream dataInput = new DataInputStream(dataArray);
        			try {
                    	//read header
                    	dataInput.readInt();
                    	lastScore = dataInput.readInt();
                    	points = dataInput.readInt();
                    	rank = dataInput.readInt();
                    	
                    	stage = dataInput.readInt();
                    	level = dataInput.readInt();
                    	difficulty = dataInput.readInt();
                    	lives = dataInput.readInt();
                    	speed = dataInput.readInt();
                    	bonus = dataInput.readInt();
                    	extra = dataInput.readInt();
	                    // The record holds level twice, and the second read overwrites the first;
	                    // both slots must stay so that later fields line up with save.
	                    level = dataInput.readInt();
	                    for (int i = 0; i < unlocks.length; i++)
	                        unlocks[i] = dataInput.readInt();
	                    for (int i = 0; i < scores.length; i++)
	                        scores[i] = dataInput.readInt();
	                    for (int i = 0; i < names.length; i++)
	                        names[i] = dataInput.readUTF();
	                    // Settings are stored inverted: 0 is written as true and read back as 0,
	                    // and any other value is written as false and read back as 1, so a
	                    // soundSetting of 2 loads as 1.
	                    soundSetting = dataInput.readBoolean() ? 0 : 1;
	                    vibrateSetting = dataInput.readBoolean() ? 0 : 1;
	                    showHints = dataInput.readBoolean();
	                    musicSetting = dataInput.readBoolean() ? 0 : 1;
	                    hintsOn = dataInput.readBoolean();
	                    tutorialDone = dataInput.readBoolean();
	                    // result becomes true only after every field is read; a short record
	                    // throws an IOException, which leaves the fields read so far changed and
	                    // returns false.
	                    result = true;
                    } finally {
	                	dataInput.close();
                    }
                } finally {
		           dataArray.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        return result;
    }

    public boolean  save() {
        boolean result = false;
        // Any exception, including one from writeRecord, is swallowed, and save then returns
        // false.
        try {
            ByteArrayOutputStream dataArray = new ByteArrayOutputStream();
            try {
                DataOutputStream dataOutput = new DataOutputStream(dataArray);
            	try {
                dataOutput.writeInt(header);
                dataOutput.writeInt(lastScore);
                dataOutput.writeInt(points);
                dataOutput.writeInt(rank);
            	
            	dataOutput.writeInt(stage);
            	dataOutput.writeInt(level);
            	dataOutput.writeInt(difficulty);
            	dataOutput.writeInt(lives);
            	dataOutput.writeInt(speed);
            	dataOutput.writeInt(bonus);
            	dataOutput.writeInt(extra);
            	dataOutput.writeInt(level);

            	for (int i = 0; i < unlocks.length; i++)
                    dataOutput.writeInt(unlocks[i]);
                for (int i = 0; i < scores.length; i++)
                    dataOutput.writeInt(scores[i]);
                for (int i = 0; i < names.length; i++)
                    dataOutput.writeUTF(names[i]);
                dataOutput.writeBoolean(soundSetting == 0);
                dataOutput.writeBoolean(vibrateSetting == 0);
                dataOutput.writeBoolean(showHints);
                dataOutput.writeBoolean(musicSetting == 0);
                dataOutput.writeBoolean(hintsOn);
                dataOutput.writeBoolean(tutorialDone);
                dataOutput.flush();
                RecordStore.writeRecord(104, //save record id
                		dataArray.toByteArray(), null);
                result = true;
            } finally {
	                dataOutput.close();
            }
            } finally {
	            dataArray.close();
            }
        } catch (Exception e) { 
        }
        return result;
    }

    public  void  reset() {
    	lives = 1;
    	speed = 1;
        tutorialDone = true;
        hintsOn = true;
        musicSetting = 0;
        showHints = true;
        vibrateSetting = 0;
        soundSetting = 0;
        difficulty = 1;
        lastScore = 0;
        points = 0;
        rank  = 11; //invalid rank
        // Default names come from strings 102 to 111, paired with the default scores.
        for (int i = 0; i < names.length; i++) {
            names[i] = RecordStore.getString(102 + i);
            scores[i] = defaultScores[i];
        }
        for (int i = 0; i < unlocks.length; i++)
            unlocks[i] = 0;
        save();
    }

    /**
     * With the default table, a lastScore of 9000 first beats 8634, so index is 3: slot 3 gets
     * string 101 and 9000, and slots 4 to 9 take defaults 8634 down to 531. A score equal to an
     * entry does not beat it. Because placement needs index to be at most rank, a later score
     * lands only at the same or a better position; the rank of 11 set by reset admits any first
     * entry.
     */
    public  void  insertScore() {

    	int index =  -1;
        for (int i = 0; i < names.length; i++)
            if (lastScore > scores[i]) {
                index = i;
                break;
            }
        if (index >= 0 && index <= rank) {
        	rank = index;
        	names[index] = RecordStore.getString(101);
        	scores[index] = lastScore;
                // Slots below the new entry are refilled from the defaults shifted down one, not
                // from the entries that were there.
                for (int j = index+1; j < names.length; j++) {
                    names[j] = RecordStore.getString(102 + j - 1);
                    scores[j] = defaultScores[j-1];
                }
        }
        // save runs even when no entry was placed.
        save();
    }

	
}
