/*
 * Collects rendering figures: beginDraw and endDraw time one frame in milliseconds and fold that
 * time into a running longest, shortest, total and frame count, while addDraw adds vertex, index
 * and draw-call counts and derives lines or triangles from the primitive type. clear resets only
 * the per-frame fields, so the timing extremes and the average span every frame ended since
 * construction, and printStatistics logs both kinds.
 */
package com.cybevia.o2mapmobile;

import android.opengl.GLES20;
import android.util.Log;

public class Statistics {
    private long drawStartTime;
    private long drawEndTime;

    private int indexCount;
    private int triangleCount;
    private int lineCount;
    private int vertexCount;
    private int drawCallCount;

    private long longestDrawTime;
    private long shortestDrawTime;
    private long totalDrawTime;
    private long displayCount = 0;

    public Statistics() {
        // These start values are replaced in endDraw only once a frame time exceeds -10 or falls
        // below 10000 milliseconds.
        longestDrawTime = -10;
        shortestDrawTime = 10000;
        totalDrawTime = 0;
        // clear leaves the cumulative timing fields alone, which is why they are set here and not
        // there.
        clear();
    }

    public void beginDraw() {
        drawStartTime = System.currentTimeMillis();
    }

    public void endDraw() {
        drawEndTime = System.currentTimeMillis();

        // The span comes from getDrawTime, so beginDraw must have set this frame's start time
        // first.
        long currentDrawTime = getDrawTime();
        if (currentDrawTime < shortestDrawTime)
            shortestDrawTime = currentDrawTime;
        if (currentDrawTime > longestDrawTime)
            longestDrawTime = currentDrawTime;
        totalDrawTime += currentDrawTime;
        displayCount ++;
    }

    public void printStatistics() {
        Log.d(Configuration.TAG, "#### Statistics Begin ####");
        // Time is the last frame only, while Longest, Shortest and Average cover every frame ended
        // so far.
        Log.d(Configuration.TAG, "# Time : " + getDrawTime());
        Log.d(Configuration.TAG, "# Vertices : " + getNumVertices());
        Log.d(Configuration.TAG, "# Indices : " + getNumIndices());
        Log.d(Configuration.TAG, "# Triangles : " + getNumTriangles());
        Log.d(Configuration.TAG, "# Lines : " + getNumLines());
        Log.d(Configuration.TAG, "# DrawCalls : " + getNumDrawCalls());
        Log.d(Configuration.TAG, "# Longest : " + getLongestDrawTime());
        Log.d(Configuration.TAG, "# Shortest : " + getShortestDrawTime());
        Log.d(Configuration.TAG, "# Average : " + getAverageDrawTime());
        Log.d(Configuration.TAG, "# Display Count : " + getDisplayCount());
        Log.d(Configuration.TAG, "#### Statistics End ####");
    }

    public long getDrawTime() {
        return drawEndTime - drawStartTime;
    }

    public void clear() {
        drawStartTime = 0;
        drawEndTime = 0;

        indexCount = 0;
        triangleCount = 0;
        lineCount = 0;
        vertexCount = 0;
        drawCallCount = 0;
    }

    public int getNumIndices() {
        return indexCount;
    }

    public int getNumTriangles() {
        return triangleCount;
    }

    public int getNumVertices() {
        return vertexCount;
    }

    public int getNumLines() {
        return lineCount;
    }

    public int getNumDrawCalls() {
        return drawCallCount;
    }

    public long getLongestDrawTime() {
        return longestDrawTime;
    }

    public long getShortestDrawTime() {
        return shortestDrawTime;
    }

    public float getAverageDrawTime() {
        // With no frame ended, displayCount is zero and the float division yields NaN instead of
        // throwing; for example 50 ms over 4 frames gives 12.5.
        return (float)totalDrawTime / getDisplayCount();
    }

    public long getDisplayCount() {
        return displayCount;
    }

    public void addDraw(int primitiveType, int numVertices, int numIndices) {
        // These counts accumulate across calls until clear resets them.
        indexCount += numIndices;
        vertexCount += numVertices;

        ++drawCallCount;

        // Note: this is not guaranteed to work correctly - remember that if using strips/loops on some geometry and
        // triangles on others, the appropriate value should have been entered to the function to track properly
        switch (primitiveType)
        {
            case GLES20.GL_POINTS:
            {
                // won't modify statistics
            }
            break;

            case GLES20.GL_LINES:
            {
                // Each line takes two indices, so 7 indices give 3 lines and integer division
                // drops the leftover index.
                lineCount += (numIndices / 2);
            }
            break;

            case GLES20.GL_LINE_STRIP:
            {
                // Each index after the first adds a segment, so 5 indices give 4 lines.
                lineCount += ((numIndices - 1));
            }
            break;

            case GLES20.GL_LINE_LOOP:
            {
                // The loop also closes back to its first index, so 5 indices give 5.
                lineCount += numIndices;
            }
            break;

            case GLES20.GL_TRIANGLES:
            {
                // Three indices make one triangle, so 10 indices give 3 triangles.
                triangleCount += (numIndices / 3);
            }
            break;

            case GLES20.GL_TRIANGLE_STRIP:
            case GLES20.GL_TRIANGLE_FAN:
            {
                // After the first two indices each further index adds a triangle, so 5 indices
                // give 3.
                triangleCount += ((numIndices - 2));
            }
            break;

            // Other primitive types still count toward vertices, indices and draw calls but add no
            // lines or triangles.
            default:
            {
            }
            break;
        }
    }
}
