package com.lannenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SolarSystemPanel extends SurfaceView implements SurfaceHolder.Callback {

	public PanelThread _thread;
	private static final String TAG = SolarSystemPanel.class.getSimpleName();

	private ArrayList<Planet> planets;
	private int currentPlanetInd = 3; // 3 = earth
	private int speedMult = 3;
	private Path.Direction direction = Path.Direction.CCW;
	private boolean beforeSystem = false;
	private boolean redGiant = false;
	private boolean afterSystem = false;

	private Path.Direction oldDirection; // used to keep track of direction change
	public boolean paused = false; // used to stop time
	private boolean renderOneFrame = false; // used to force the system to render a frame

	public boolean drawOrbits = true;
	public boolean drawMonthGuide = false; // january 1st to july 1st
	private Paint monthp; // used to draw the month guide
	private Paint guidep; // paint for guide lines

	// store the planet labels so they can be changed based on what planet is focused on
	public TextView yearLbl;
	public TextView planetLbl;

	public SolarSystemPanel (Context context)
	{
		super(context);
		Setup(context);
	}
	
	public SolarSystemPanel (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Setup(context);
	}
	
	public SolarSystemPanel (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Setup(context);
	}
	
	public void Setup (Context ctx)
	{
		getHolder().addCallback(this);		
		if(_thread == null || !_thread.isAlive()) // a running thread stays, so surfaceDestroyed stops it
			_thread = new PanelThread(getHolder(), this);
		setFocusable(true); // allow panel to receive focus to handle events

		SetupPaints();
		
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
	    planets = new ArrayList<Planet>();
		
		planets.add(new Planet(Planet.SUN));
		planets.add(new Planet(Planet.MERCURY));
		planets.add(new Planet(Planet.VENUS));
		planets.add(new Planet(Planet.EARTH));
		planets.add(new Planet(Planet.MARS));
		planets.add(new Planet(Planet.JUPITER));
		planets.add(new Planet(Planet.SATURN));
		planets.add(new Planet(Planet.URANUS));
		planets.add(new Planet(Planet.NEPTUNE));
		
		for(Planet p : planets)
		{
			p.setup(true, size.x);
		}
	}
	
	public void SetupPaints()
	{
		int od = getMeasuredWidth() / 2 / 9; // hold the orbit distance so there's not a lot of duplicate code

		// setup paint objects for drawing text
		monthp = new Paint(Paint.ANTI_ALIAS_FLAG);
		monthp.setStyle(Paint.Style.FILL);
		monthp.setColor(Color.GRAY);
		monthp.setTextSize(DetermineMaxTextSize("Jan 1", od*2));

		// setup paint for grey guide lines
		guidep = new Paint(Paint.ANTI_ALIAS_FLAG);
		guidep.setStyle(Paint.Style.STROKE);
		guidep.setColor(Color.GRAY);
		guidep.setStrokeWidth(4.5f);
	}
	
	
	public void SetControls(TextView _yearLbl, TextView _planetLbl)
	{
		yearLbl = _yearLbl;
		planetLbl = _planetLbl;
	}
	
	public void PrepareFrame(Canvas c)
	{
		// Planets advance only while time runs inside the system's lifespan, or once when a frame
		// is forced. Clearing the flag afterwards makes GoToToday and LoadState cause exactly one
		// update even while paused.
		if(renderOneFrame || !(afterSystem || beforeSystem || paused))
		{		
			// update the planet positions so when they are drawn, the positions are correct
			for(Planet p : planets)
		    {
				p.PrepFrame();
		    }
			
			CheckDateBoundaries();
			
		    renderOneFrame = false;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{	
		if(drawMonthGuide)
			DrawMonthGuides(canvas);
		
		if(beforeSystem)
			DrawBeforeText(canvas);
		else if(afterSystem)
			DrawAfterText(canvas);
		else if(redGiant)
		{
			// only render the sun and the 4 outer planets once the red giant phase starts
			planets.get(0).Render(canvas);
			// This relies on the add order in Setup: index 0 is the sun and indices 1 to 4 are the
			// inner planets, which are skipped here.
			for(int i = 5; i < planets.size(); i++)
			{
				planets.get(i).Render(canvas);
				
				if(drawOrbits)
					planets.get(i).RenderOrbit(canvas);	
			}
		}
		else
		{	
			// render the entire planet sytem & orbits
			for(Planet p : planets)
			{
				p.Render(canvas);
				
				if(drawOrbits)
					p.RenderOrbit(canvas);
			}
		}
		
		DrawNames(canvas);
		UpdateYear();
	}
	
	public void OnStop()
	{
		// planets will speed up when app starts so they're at the right place in the year, 
		// so recalculate the speed as if they were just sitting still
		paused = true;
		
		double pie2 = 2 * Math.PI;
		for(int i = 1; i < planets.size(); i++)
		{
			// reset the planet speed to the resting rate, keeping its direction
			Planet planet = planets.get(i);
			
			// Resting speed is 2π/op/16 with the sign kept. For example, op 16 gives π/128, about
			// 0.0245.
			if(planet.speed < 0) // if the planet was going backwards (retrograde)
				planet.speed = pie2/planet.op/-16;
			else
				planet.speed = pie2/planet.op/16;
		}
	}
	
	public void SpeedUp()
	{	
		paused = false;

		SetPlanetDirection(false);
		
		// CW means time is running backwards, so "faster" here means shrinking the backward speed.
		if(direction == Path.Direction.CW) // if currently going backwards, slow down
			GoSlower();
		else
			GoFaster();
	}
	
	public void SlowDown()
	{
		paused = false;

		SetPlanetDirection(true);
		
		if(direction == Path.Direction.CCW) // if time is currently going forward, slow down
			GoSlower();
		else
			GoFaster();
	}
	
	private void GoFaster()
	{
		// for each planet, increase their speed
		for(int i = 1; i < planets.size(); i++)
			planets.get(i).speed *= speedMult;
	
		if(speedMult < 0)
			speedMult = Math.abs(speedMult); // ensure it's positive
	}
	
	private void GoSlower()
	{
		// for each planet, decrease their speed
		for(Planet p : planets)
			p.speed /= speedMult;
	
		if(speedMult < 0)
			speedMult = Math.abs(speedMult); // ensure it's positive
	}
	
	/**
	 * Direction flips only when Mercury has been slowed to within .001 of zero and the previous
	 * call saw the same direction. A flip leaves oldDirection stale, so the next call falls to the
	 * else branch and cannot flip straight back.
	 */
	private void SetPlanetDirection(boolean acceleratingBack)
	{
		Planet merc = planets.get(1); // get mercury, smallest planet
		double threshold = .001;
		
		if (merc.speed >= 0 && merc.speed < threshold && direction == Path.Direction.CCW 
				&& direction == oldDirection && acceleratingBack)
		{
			// set system to go clockwise
			direction = Path.Direction.CW;
			// A negative multiplier makes the next GoFaster or GoSlower negate every speed, which
			// reverses motion. Those methods then restore it to positive, so only one call flips
			// the sign.
			speedMult *= -1; // if it's still moving forward, switch to moving backwards
		}
		else if (merc.speed <= 0 && merc.speed > -threshold && direction == Path.Direction.CW 
				&& direction == oldDirection && !acceleratingBack)
		{
			// set system to go counter-clockwise
			direction = Path.Direction.CCW;
			speedMult *= -1; // if it's still moving backwards, switch to moving forward
		}
		else 
		{
			oldDirection = direction;
		}
	}
	
	public void ToggleOrbits()
	{
		drawOrbits = !drawOrbits;
	}
	
	public void ToggleMonthGuides()
	{
		drawMonthGuide = !drawMonthGuide;
	}
	
	public void GoToToday()
	{
		boolean reset = false;
		if(beforeSystem || afterSystem)
		{
			reset = true;
			direction = Path.Direction.CCW;
			beforeSystem = false;
			afterSystem = false;
			redGiant = false;
		}
		
		// reset all the planets' positions
		for(Planet p : planets)
			p.setup(reset, getWidth()); // fully reset when returning from the start or end of the system
		
		renderOneFrame = true;
	}
	
	private void DrawMonthGuides(Canvas c)
	{
		int w = c.getWidth();
		int od = w / 2 / 9; // hold the orbit distance so there's not a lot of duplicate code
		int halfw = w/2;
		int colorInd = 0;
		double radian = Math.PI/180;

		Planet sun = planets.get(0);
		Planet neptune = planets.get(8);
		
		// list of month colors (start->end / before solstice)
		List<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.RED);
		colors.add(Color.rgb(255,165,0)); // orange
		colors.add(Color.rgb(165,255,0)); // yellow-green
		colors.add(Color.rgb(0,128,0)); // green
		colors.add(Color.rgb(75,0,130)); // indigo
		colors.add(Color.rgb(0,130,238)); // dark blue
		colors.add(Color.BLUE);

		// draw the line for the first day of each month
		for(int i = 90; i < 450; i+=30)
		{
			double angle = i * radian;
			
			double x = sun.x + neptune.distance * Math.cos(angle);
			double y = sun.y + neptune.distance * Math.sin(angle);
			
			guidep.setColor(colors.get(colorInd)); // set the current color

			// keep track of what color to choose next
			if(i >= 270)
				colorInd--; // go backwards through the list
			else
				colorInd++;
			
			// draw the line
			c.drawLine((int)sun.x, (int)sun.y, (int)x, (int)y, guidep);
		}

		monthp.setColor(Color.BLUE);
		// The blue "Jan 1" label sits at the top and the red "July 1" label at the bottom,
		// matching the line colors.
		c.drawText("Jan 1", halfw - 2.3f*od, .65f*od, monthp);
		monthp.setColor(Color.RED);
		c.drawText("July 1", od/5 + halfw, w - od/5, monthp);
	}
	
	private void DrawNames(Canvas c)
	{
		String[] lines = new String[] 
				{
						"SUNMERCURYVENUSEARTHMARS",
						"JUPITERSATURNURANUSNEPTUNE"
				};
		
		DrawSystemText(c, lines, true);
	}
	
	private void DrawBeforeText(Canvas c)
	{
		String[] lines = new String [] 
				{
						"As our solar system started at ",
						"about this time, there really ",
						"isn't much to show here. ",
						"Tap 'Go To Today' from the ",
						"menu below to restart "
				};
		
		DrawSystemText(c, lines, false);
	}
	
	private void DrawAfterText(Canvas c)
	{
		String[] lines = new String [] 
				{
						"Around this time, our sun will turn ",
						"into a red giant star, swelling ",
						"to consume the 4 innermost ",
						"planets. Who knows what ",
						"will happen after that. ",
						"Tap 'Go To Today' from the ",
						"menu below to restart "
				};
		
		DrawSystemText(c, lines, false);
	}
	
	private void DrawSystemText(Canvas c, String[] lines, Boolean planetNames)
	{
		String str = "";
		int od = c.getWidth() / 2 / 9; // hold the orbit distance so there's not a lot of duplicate code
		int maxw = c.getWidth() - od;
		int[] sizes = new int[lines.length];
		// This holds cumulative word counts per line; for example, lines of 6 and 5 words give [6,
		// 11]. A line break happens after word index count-1. Each line ends in a space, so
		// concatenation keeps word boundaries, and split drops the trailing empty string.
		List<Integer> wordCnt = new ArrayList<Integer>();

		int i;
		for(i = 0; i < lines.length; i++)
		{
			str += lines[i];
			sizes[i] = DetermineMaxTextSize(lines[i], maxw);
			
			if(i > 0)
				wordCnt.add(wordCnt.get(i-1) + lines[i].split(" ").length);
			else 
				wordCnt.add(lines[i].split(" ").length);
		}

		String[] arr = str.split(" ");

		// keep track of the current line and planet
		int currLine = 0;
		int currPlanet = 0;

		// prep the paint object to draw the text
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setTextSize(sizes[currLine]);

		// determine the x-coordinate to start drawing text
		int x = (int)(c.getWidth() - p.measureText(lines[currLine]))/2;

		// determine the y-coordinate to start drawing text, just below the system
		int y = c.getWidth() + od;
		
		int maxLoop = planets.size();

		// In text mode every word is drawn, with colors cycling through the planets. In name mode
		// only the nine planet names are drawn; the lines are used just for sizing.
		if(!planetNames)
		{
			// The text block is raised as it gets taller; for example, 5 lines start at 5*od.
			y = od * (10-lines.length);
			maxLoop = arr.length;
		}
		
		// print text to screen in planet colors
		for(i = 0; i < maxLoop; i++)
		{
			// wrap back to the sun after the last planet so the colors keep cycling in order
			if(currPlanet >= planets.size())
				currPlanet = 0;

			p.setColor(planets.get(currPlanet).color);
			
			String word;
			
			if(planetNames)
				word = planets.get(currPlanet).name;
			else
				word = arr[i] + " ";	
				
			c.drawText(word, x, y, p);
			
			// determine the x-coordinate of the next word based on the length of its name
			x += p.measureText(word);

			// In name mode the break comes after the fifth name, MARS.
			if((planetNames && i == 4) || 
				(!planetNames && wordCnt.contains(i + 1) && currLine + 1 < lines.length))
			{
				currLine++;
				
				if(planetNames)
				{
					y += od;
					p.setTextSize(sizes[currLine]);
				}	
				else
					y += od * 2;
				
				// calculate the x_coord based off length of the next line so it's centered
				x = (int)(c.getWidth() - p.measureText(lines[currLine]))/2;
			}

			currPlanet++;
		}
	}
	
	public void UpdateYear()
	{
		Planet cp = planets.get(currentPlanetInd);
		double pie2 = 2 * Math.PI;
		// The cast truncates toward zero, and the decrement turns that into a floor for negatives.
		// For example, radian -π gives -0.5, which truncates to 0 and becomes -1.
		long yrsOffset = (long)(cp.radian / pie2); // divide current radian by 2*PI to get num of years since start date of simulation	
		
		if(cp.radian < 0)
			yrsOffset--;
		
		// The orbits in yrsOffset are counted from the reference date in 2014 (Planet.setup), so the
		// reference year in Earth days divided by the focused planet's op gives the year count in
		// that planet's years, as CheckDateBoundaries counts them.
		double earthDaysSinceJesus = 2014 * planets.get(3).op; // amount of earth days that have passed between
																// 0 BC/AD and the reference year
		long year = ((long)(earthDaysSinceJesus / cp.op) + yrsOffset);
		String str = GetNicelyFormattedString(Long.toString(Math.abs(year)));
		
		if (year < 0)
			str += " BC";
		else
			str += " AD";
		
		CheckDateBoundaries();

		yearLbl.setText(str);
		planetLbl.setTextColor(cp.color);
		planetLbl.setText("IN " + cp.name + " YEARS");
	}
	
	private void CheckDateBoundaries()
	{
		// redGiantyr is below ssEndyr, so the sun swells shortly before the after-system text
		// replaces the drawing.
		long ssStartyr = -4600000000L;
		long redGiantyr = 7590000000L;
		long ssEndyr = 7595000000L;
		Planet e = planets.get(3); 
		double pie2 = 2 * Math.PI;
		long offset = (long)(e.radian / pie2); // number of orbits since start of simulation	
		double today = 2014 * e.op; // today's date in earth number of days
		long year = ((long)(today / e.op) + offset); // number of years from January 1, 0 BC
		
		Planet sun = planets.get(0);
		
		// The red giant state is cleared and then re-applied on every call, so moving back below
		// redGiantyr restores the normal sun.
		if(redGiant)
		{
			// reset sun back to normal
			redGiant = false;
			sun.radius = sun.sunRadius;
			sun.ChangeColor(Color.YELLOW);
		}
		
		if(year < ssStartyr) // before system starts
			beforeSystem = true;
	
		if(year > ssEndyr)
			afterSystem = true;
	
		if(year > redGiantyr) 
		{
			sun.radius = planets.get(4).distance; // swell the sun out to mars's orbit
			sun.ChangeColor(Color.RED);
			redGiant = true;
		}
	}
	
	/**
	 * Digits are grouped in threes with spaces for strings of 5 or more characters. For example,
	 * "4600000000" (length 10, offset 1) becomes "4 600 000 000 ". Shorter strings are returned
	 * unchanged.
	 */
	private String GetNicelyFormattedString(String str)
	{
		String newStr = "";
		if(str.length() >= 5)
		{
			int oldi = 0;
			int offset = (str.length() - 1) % 3 + 1; // 1 to 3 digits before the first space
			for(int i = offset; i <= str.length(); i+=3)
			{
				newStr += str.substring(oldi, i);
				newStr += " ";
				oldi = i;
			}
			
			str = newStr;
		}
		
		return str;
	}
	
	/**
	 * This returns the first size whose text width reaches maxWidth, and it is always at least 1.
	 */
	public int DetermineMaxTextSize(String str, float maxWidth)
	{
	    int size = 0;
	    Paint p = new Paint();

	    do 
	    {
	    	size++;	    	
	    	p.setTextSize(size);
	    } while (p.measureText(str) < maxWidth);

	    return size;
	}
	
	public void ChangePlanet()
	{	
		// increase index of planet user is focused on
		currentPlanetInd++;
		
		// Focus cycles through indices 1 to 8.
		if(currentPlanetInd >= planets.size())
			currentPlanetInd = 1; // skip the sun
	}
	
	public void SaveState(Activity a)
	{
		SharedPreferences sp = a.getSharedPreferences("radians", Activity.MODE_PRIVATE); // persist as private
		SharedPreferences.Editor e = sp.edit();
		
		for(Planet p : planets)
		{
	        // serialize double so we can store in sharedpreferences
			e.putLong(p.name, Double.doubleToRawLongBits(p.radian));
	        e.commit();
		}
	}
	
	public void LoadState(Activity a)
	{
		SharedPreferences sp = a.getSharedPreferences("radians", Activity.MODE_PRIVATE); // persist as private
		
		for(Planet p : planets)
		{
			// When nothing was saved, the planet keeps its current radian.
			long def = Double.doubleToRawLongBits(p.radian); // current radian as raw bits, used when nothing was saved
			p.radian = Double.longBitsToDouble(sp.getLong(p.name, def));
		}
		
		renderOneFrame = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{	
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Only taps below the square system area, in the label region, change the focused
			// planet.
			if(event.getY() > getWidth())
				ChangePlanet();
		}
		
		return super.onTouchEvent(event);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		try
		{
			// SurfaceView skips onDraw by default; this enables it.
			setWillNotDraw(false);
	        _thread.setRunning(true);
	        _thread.start();
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		try
		{
			_thread.setRunning(false);
			// Waiting for the thread ensures no frame is drawn after the surface is gone.
			_thread.join();
		}
		catch (InterruptedException e)
		{
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{      
	    int w = View.MeasureSpec.getSize(widthMeasureSpec);       
	    int od = (w/2/9);
	    // Height is the width plus two orbit spacings for the name rows. For example, w 1080 gives
	    // od 60 and h 1200.
	    int h = w + od*2;        
	    setMeasuredDimension(w, h);
	    SetupPaints(); // size the month labels now that the width is known
	}
}
