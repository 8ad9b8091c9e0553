package com.lannenex.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;

/**
 * Responsible for all the drawing and movement calcs
 * of each planet. In a way it is a model object as it's core focus
 * is on the movements/calculations of the planet. But it also is re-
 * sponsible for all the drawing of the planet
 */
public class Planet {

    //tag used for debugging
    private static final String TAG = Planet.class.getSimpleName();

    //ids for planets
    public static int SUN = 1;
    public static int MERCURY = 2;
    public static int VENUS = 3;
    public static int EARTH = 4;
    public static int MARS = 5;
    public static int JUPITER = 6;
    public static int SATURN = 7;
    public static int NEPTUNE = 8;
    public static int URANUS = 9;

    public String name; //store planet name for display purposes

    //amount of days it takes for a planet to complete an orbit
    private double mercuryOP = 87.9691;
    private double venusOP = 224.701;
    private double earthOP = 365.256363004;
    private double marsOP = 686.971;
    private double jupiterOP = 4332.59;
    private double saturnOP = 10759.22;
    private double uranusOP = 30799.095;
    private double neptuneOP = 60190.03;

    //starting degrees for the planets at the reference date
    private double mercuryStart = 253.57;
    private double venusStart = 357.69;
    private double earthStart = 263.37;
    private double marsStart = 230.98;
    private double jupiterStart = 118.6;
    private double saturnStart = 231.09;
    private double uranusStart = 13.26;
    private double neptuneStart = 335.72;

    //properties of planet
    public double x = 0;
    public double y = 0;
    public double speed = 0; //change in radian per day
    public double radian = 0;
    public double op = 0; //days it takes to complete orbit
    public double radius = 0;
    public double redGiantRadius = 0;
    public double sunRadius = 0;
    public double distance = 0;
    public double parentx = 0;
    public double parenty = 0;
    public int color = Color.YELLOW;

    //paint brush objects
    private Paint planetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint orbitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults to the sun, and only the sun's branch in setup places it at the centre.
     */
    private int type = SUN;
    private int screenw = 0;

    public Planet(int _type) {
        this.type = _type;
    }

    /**
     * Recomputes position from the start angle plus elapsed days, so calling it again snaps the
     * planet back to today's position. With resetSpeed false, a user-changed speed is kept.
     */
    public void setup(boolean resetSpeed, int w) {
        //will set properties like location and color

        screenw = w;
        int halfScreenx = screenw / 2;
        double quarterCircle = Math.PI / 2;
        // Integer division: for w = 1080 each orbit step is 60. Neptune's 8 steps give 480, which
        // leaves one step of margin inside the half width of 540.
        double orbitDistance = (halfScreenx / 9);
        double pie2 = Math.PI * 2;
        double degreeInRad = Math.PI / 180;

        //setup planet properties based on type
        if (type == SUN) {
            name = "SUN"; //set name
            color = Color.YELLOW;
            radius = .52 * orbitDistance;
            sunRadius = radius; //set resting radius
            x = halfScreenx;
            y = halfScreenx;
            redGiantRadius = orbitDistance * 4; //is scaled
        } else if (type == MERCURY) {
            name = "MERCURY"; //set name
            color = Color.rgb(155, 145, 130);
            radius = .15 * orbitDistance;
            op = mercuryOP;
            // Subtracting π/2 lines the angle up with PrepFrame's formula: 90° lands at the top of
            // the centre and 0° to its right.
            radian = (mercuryStart * degreeInRad) - quarterCircle;
            distance = orbitDistance;
        } else if (type == VENUS) {
            name = "VENUS"; //set name
            color = Color.rgb(250, 250, 185);
            radius = .28 * orbitDistance;
            op = venusOP;
            radian = (venusStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 2;
        } else if (type == EARTH) {
            name = "EARTH"; //set name
            color = Color.rgb(124, 252, 0);
            radius = .29 * orbitDistance;
            op = earthOP;
            radian = (earthStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 3;
        } else if (type == MARS) {
            name = "MARS"; //set name
            color = Color.rgb(238, 64, 0);
            radius = .24 * orbitDistance;
            op = marsOP;
            radian = (marsStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 4;
        } else if (type == JUPITER) {
            name = "JUPITER"; //set name
            color = Color.rgb(213, 100, 72);
            radius = .43 * orbitDistance;
            op = jupiterOP;
            radian = (jupiterStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 5;
        } else if (type == SATURN) {
            name = "SATURN"; //set name
            color = Color.rgb(244, 164, 96);
            radius = .38 * orbitDistance;
            op = saturnOP;
            radian = (saturnStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 6;
        } else if (type == URANUS) {
            name = "URANUS"; //set name
            color = Color.rgb(0, 205, 205);
            radius = .36 * orbitDistance;
            op = uranusOP;
            radian = (uranusStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 7;
        } else if (type == NEPTUNE) {
            name = "NEPTUNE"; //set name
            color = Color.rgb(0, 178, 238);
            radius = .34 * orbitDistance;
            op = neptuneOP;
            radian = (neptuneStart * degreeInRad) - quarterCircle;
            distance = orbitDistance * 8;
        }

        //set parent properties
        parentx = halfScreenx;
        parenty = halfScreenx;

        //determine speed in rad per day
        double normSpeed = pie2 / op;

        if (resetSpeed)
            speed = normSpeed;

        //determine planets rotation offset
        //in rads based off how many days passed
        int dateDiff = GetDateDiff();
        // normSpeed, not speed, is used here, so the date offset ignores any user speed change.
        radian += (dateDiff * normSpeed);

        //setup paint
        ChangeColor(color);
    }

    public void ChangeColor(int c) {
        //changes the color of the planet and orbit

        //set planets color
        planetPaint.setColor(c);
        planetPaint.setStyle(Paint.Style.FILL);

        //set orbit color
        orbitPaint.setColor(c);
        orbitPaint.setStyle(Paint.Style.STROKE);
        orbitPaint.setStrokeWidth(4);
    }

    /**
     * Only the day, month and year are replaced, so both calendars share the current time of day.
     * The difference is then whole days, give or take a daylight-saving hour, which rounding
     * removes: 23 h / 24 = 0.96 rounds to 1. Dates before the reference give negative counts.
     */
    private int GetDateDiff() {
        //get now
        Calendar now = Calendar.getInstance();
        Calendar refDate = Calendar.getInstance();

        //set reference date of June 14, 2014
        refDate.set(Calendar.DAY_OF_MONTH, 14);
        refDate.set(Calendar.MONTH, Calendar.JUNE);
        refDate.set(Calendar.YEAR, 2014);

        //get difference in view of days
        long now_l = now.getTimeInMillis();
        long refDate_l = refDate.getTimeInMillis();

        long diff = now_l - refDate_l;
        long secs = diff / 1000;
        long mins = secs / 60;
        long hrs = mins / 60;
        float days_f = hrs / 24f;
        return Math.round(days_f);
    }

    public void PrepFrame() {
        //responsible for determining position for this frame
        if (this.type != SUN) {
            // Speed is in radians per day and is added once per frame, so at normal speed each
            // frame advances one day.
            radian += speed; //add orbit speed

            //determine new location on a circular orbit around the parent
            x = (parentx - (Math.sin(radian) * distance));
            y = (parenty - (Math.cos(radian) * distance));
        }
    }

    public void Render(Canvas c) {
        //responsible for drawing of this planet in this frame

        //draw a circle with set properties at current location
        c.drawCircle((float) x, (float) y, (float) radius, planetPaint);
    }

    public void RenderOrbit(Canvas c) {
        //responsible for drawing of the orbit

        //draw circle to represent orbital distance
        c.drawCircle((float) parentx, (float) parenty, (float) distance, orbitPaint);
    }

}
