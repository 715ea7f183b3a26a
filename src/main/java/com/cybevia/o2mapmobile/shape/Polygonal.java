/*
 * Groups several Points parts into one geometry and aggregates over them: point counts, length, z
 * assignment, reversal and a combined 2D envelope. makeParts allocates only the slot array, so
 * each slot stays null until setParts fills it, and the aggregate methods need every slot filled.
 * The envelope is cached as in Points and is built from each part's own cached envelope.
 */
package com.cybevia.o2mapmobile.shape;

public class Polygonal implements Geometry {
    private int numParts;
    public Points[] parts;
    private Envelope envelope;

    /**
     * Package-private, so instances come from subclasses such as Polygon and Polyline or from code
     * in this package.
     */
    Polygonal() {
        this.numParts = 0;
        this.parts = null;
        this.envelope = null;
    }
    
    /**
     * Replaces the part array, dropping any earlier parts.
     */
    public void makeParts(int numParts) {
        this.numParts = numParts;
        this.parts = new Points[numParts];
    }
    
    /**
     * Unlike getPart, this method and getEndPart do no bounds check.
     */
    public Points getStartPart() {
        return this.parts[0];
    }
    
    public Points getEndPart() {
        return this.parts[this.numParts - 1];
    }
    
    /**
     * An out-of-range index returns null instead of throwing; setParts likewise ignores such an
     * index.
     */
    public Points getPart(int index) {
        if (index < 0 || index >= this.numParts) {
            return null;
        }
        
        return this.parts[index];
    }
    
    public void setParts(int index, Points part) {
        if (index < 0 || index >= this.numParts) {
            return;
        }
        
        this.parts[index] = part;
    }
    
    public int getNumParts() {
        return this.numParts;
    }
    
    public int getNumPoints() {
        int npoints = 0;
        
        for (int i=0; i<this.numParts; i++) {
            npoints += this.parts[i].getNumPoints();
        }
        
        return npoints;
    }
    
    public int getNumPointsWithoutClosingPoint() {
        int npoints = 0;
        
        for (int i=0; i<this.numParts; i++) {
            npoints += this.parts[i].getNumPointsWithoutClosingPoint();
        }
        
        return npoints;
    }
    
    public void setZValue(double z) {
        for (int i=0; i<this.numParts; i++) {
            this.parts[i].setZValue(z);
        }
    }
    
    public void reverse() {
        for (int i=0; i<this.numParts; i++) {
            this.parts[i].reverse();
        }
    }
    
    public double getLength() {
        double length = 0.0;
        for (int i=0; i<this.numParts; i++) {
            length += this.parts[i].getLength();
        }
        
        return length;
    }

    @Override
    public Envelope getEnvelope() {
        if (envelope == null) {
           updateEnvelope();
        }

        return envelope;
    }

    @Override
    public void updateEnvelope() {
        // Calls each part's getEnvelope, so a part whose bounds were cached before it was edited
        // contributes those cached bounds until its own updateEnvelope runs.
        Envelope envelope = new Envelope();

        for (int i=0; i<this.numParts; i++) {
            envelope.expand(this.parts[i].getEnvelope());
        }

        this.envelope = envelope;
    }

}
