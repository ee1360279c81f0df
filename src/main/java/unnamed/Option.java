/*
 * A Cell with two alternative values: the column read by Cell and one extra byte. select switches
 * the column between them, and the column indexes the world's labels to get the text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Option extends Cell {
    
    private int[] values;
    
    public Option(DataInputStream input) throws IOException {
        super(input);
        this.values = new int[2];
        // Alternative 0 is the column as read; alternative 1 is the byte after the Cell data.
        this.values[0] = this.column;
        this.values[1] = input.readByte();
    }

    /**
     * Writes kind, row and both alternatives rather than the current column.
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeByte(this.kind);
        output.writeByte(this.row);
        output.writeByte(this.values[0]);
        output.writeByte(this.values[1]);
    }

    public final String getLabel(GameWorld game) {
        return game.labels[this.column].toString();
    }

    /**
     * A value of 0 or 1 picks an alternative; any other value is out of range of the two-slot
     * array.
     */
    public final void select(int value) {
        this.column = this.values[value];
    }
}
