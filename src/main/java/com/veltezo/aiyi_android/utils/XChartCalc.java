/*
 * Computes the point on a circle at a given angle in degrees from the centre and stores it in posX
 * and posY. A caller runs CalcArcEndPointXY first and then reads the point through the two
 * getters.
 */
package com.veltezo.aiyi_android.utils;

public class XChartCalc {
    /**
     * Stays 0 until the first CalcArcEndPointXY call; each call overwrites both fields.
     */
    private float posX = 0;
    private float posY = 0;

    public void CalcArcEndPointXY(float cirX, float cirY, float radius,
                           float cirAngle) {
        float arcAngle = (float) (Math.PI * cirAngle / 180.0);
        // For centre (100,100), radius 50, angle 30: x = 100 + 0.866*50 ≈ 143.3, y = 100 + 0.5*50
        // = 125, so y grows with angle, clockwise on a screen.
        if (cirAngle < 90) {
            this.posX = cirX + (float) Math.cos(arcAngle) * radius;
            this.posY = cirY + (float) Math.sin(arcAngle) * radius;
        } else if (cirAngle == 90) {
            this.posX = cirX;
            this.posY = cirY + radius;
        } else if (cirAngle > 90 && cirAngle < 180) {
            // Reduces to the angle from the negative x axis; 120 gives 60, so x = 100 - 25 = 75, y
            // ≈ 143.3.
            arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);
            this.posX = cirX - (float) Math.cos(arcAngle) * radius;
            this.posY = cirY + (float) Math.sin(arcAngle) * radius;
        } else if (cirAngle == 180) {
            this.posX = cirX - radius;
            this.posY = cirY;
        } else if (cirAngle > 180 && cirAngle < 270) {
            arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);
            this.posX = cirX - (float) Math.cos(arcAngle) * radius;
            this.posY = cirY - (float) Math.sin(arcAngle) * radius;
        } else if (cirAngle == 270) {
            this.posX = cirX;
            this.posY = cirY - radius;
        } else {
            // Covers angles above 270 and anything not matched earlier, including 360 and above.
            arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);
            this.posX = cirX + (float) Math.cos(arcAngle) * radius;
            this.posY = cirY - (float) Math.sin(arcAngle) * radius;
        }
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
