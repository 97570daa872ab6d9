/*
 * Scrolls a column of text entries, read from applet parameters, upward through the applet area in
 * an endless loop, and lets entries act as links. init reads default and per-entry settings into
 * parallel arrays, then DrawScroll renders every entry once into the off-screen image off. The run
 * thread lowers scroll_y and ScrollIt draws off at that offset, pausing when an entry reaches its
 * stop point. Mouse handlers share my, scroll_y, hLine and paused with that thread: mCheck maps
 * the mouse y to a link band, and chl repaints that entry inside off in the highlight colour.
 * Holding the mouse stops the automatic scroll and lets a drag move the image by hand.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

	public class OCVscroll extends Applet implements Runnable {

	    Thread animator;
	    Dimension d;
	    /**
	     * off holds the whole rendered column, i_h pixels tall; erase is a background-coloured
	     * strip used to clear areas uncovered while dragging.
	     */
	    Image off, erase;
	    Graphics g_off, g_erase;	//Graphics for Double Buffering
	    URL goURL;
	    Font font;
	    FontMetrics fm;

	    boolean first_run;
	    private String m_sb_text = "Samplesoft - Smooth Scroll Up II";
	    private int m_xoffset = 5;
	    int i_h;		//Image Height
	    boolean paused;			//Scrolling paused?
		boolean mdown;			//Mouse down?
		boolean mouseIn;
		boolean break_pause;    //break out of pause time?

		private String m_def_loadwhere = "_self";
		private int m_def_size = 14;
		private boolean m_def_size_extra;
		private boolean m_def_centertext;
		private int m_def_delay = 10;
		private int m_scroll_delay = 20;
		private Color m_def_textcolor = Color.black;
		private Color m_bgcolor = Color.white;
		private Color m_def_hlcolor = Color.blue;
		private String m_def_fontface = "System";
		private String m_offsbtext = "Java by Samplesoft";

    	/**
    	 * Parallel per-entry arrays indexed 0..num_descrips-1, filled in init from the numbered
    	 * parameters or else from the matching default.
    	 */
    	private int[] m_size;
  	    private int[] m_style;
  	    private int[] m_delay;
		private Color[] m_textcolor;
		private String[] m_desc;
		private String[] m_linkurl;
		private String[] m_fontface;
		private boolean[] m_centertext;
		private String[] m_loadwhere;
		private boolean[] m_size_extra;

		int my;					//mouse Y position
		/**
		 * hLine is the entry index of the highlighted link, or -1 for none; l_h is the value chl
		 * last acted on, so a repaint happens only when the highlight changes.
		 */
		int hLine = -1;			//Highlighted Line num
		int l_h = -1;

		/**
		 * Trimmed text, or a single space when it trims to nothing, so a wrapped line is never
		 * empty; "  " gives " ".
		 */
		public String CheckSPart(String temp) {
			if(temp.trim().length() == 0) {
				return " ";
			} else {
				return temp.trim();
			}
		}

		public void start() {
			// run sets first_run after its first pass, so a later start re-runs init to rebuild
			// the counts that stop zeroes.
			if(first_run) {
				init();
			}
			animator = new Thread(this);
			animator.start();
		}
		public void stop(){
			if(animator != null){
		  		animator.stop();
		  	}
		  	animator = null;
		  	// These are cleared because init increments num_descrips and num_links from their
		  	// current values.
		  	num_descrips = 0;
		  	num_links = 0;
		  	cur_dline = 0;
		}
		boolean tag;
		long next_time;
		int soff;
		int[] m_size_pause;

		int num_links;
		/**
		 * Three ints per link: top y and bottom y inside off, then the entry index; link_urls
		 * holds the URL at the same link position.
		 */
		int link_cords[];	//Link Cordinates;
		String link_urls[];
		/**
		 * line_coords[i] is entry i's stop point in off, so scroll_y == -line_coords[i] means the
		 * entry has reached the pause position; re_draw[i] is the y where its text starts, used by
		 * HL.
		 */
		int[] line_coords;
		int[] re_draw;

		int font_style;
		int num_descrips;
		/**
		 * Starts at the panel height, just below the view, and decreases as the text rises.
		 */
		int scroll_y;  		  	//Smooth scrolling y position
		int cur_dline;
		int hold_move;
		int link_ref;
		boolean done_draw;

		public boolean mouseExit(Event e, int x, int y){
			mouseIn = false;
			showStatus(m_offsbtext);
			// While paused, run is blocked inside ScrollIt and does not call mCheck, so the
			// handler updates the highlight itself.
			if(paused){
				mCheck();
			}
			return true;
		}
		public boolean mouseMove(Event event, int cx, int cy){
			my = cy;
			if(paused){
				mCheck();
			}
			return true;
		}
		public boolean mouseDown(Event e, int x, int y){
			mdown = true;
			// hold_move records the press position, and mouseDrag moves the image by each change
			// from it; mouseUp recomputes cur_dline from the final offset.
			hold_move = my;
			cur_dline = 0;
			if(paused){
				// Ends the current pause in ScrollIt early.
				break_pause = true;
			}
			return true;
		}
		public boolean mouseEnter(Event e, int x, int y){
			mouseIn = true;
			showStatus(m_sb_text);
			return true;
		}

		public boolean mouseDrag(Event event, int cx, int cy){
			my = cy;
			mCheck();
			if(hold_move != my){
				// Dragging from y 50 to 60 moves the image down 10; the move is undone if the
				// image would go fully below or fully above the panel.
				scroll_y += my - hold_move;
				if(scroll_y > d.height || scroll_y < -i_h){
					scroll_y -= (my - hold_move);
				} else {
					ScrollIt(false);
//					Now erase the strips uncovered by the move:
					int bk = Math.abs(my - hold_move);
					erase = createImage(d.width, bk);
					g_erase = erase.getGraphics();
					g_erase.setColor(m_bgcolor);
					g_erase.fillRect(0, 0, d.width, bk);
					if(scroll_y > 0) {
						getGraphics().drawImage(erase, 0, scroll_y - bk, this);
					}
					if((scroll_y + i_h) < d.height) {
						getGraphics().drawImage(erase, 0, scroll_y + i_h, this);
					}
					hold_move = my;
				}
			}
			return true;
		}
		public void mCheck(){
			// Every branch calls chl and breaks, so when the mouse is outside only the first pass
			// runs; with no links nothing changes.
			for(int i = 0; i < num_links; i++){
				if(mouseIn == false){
					hLine = -1;
					chl(i);
					break;
				}else if(my > link_cords[i * 3] + scroll_y && my < link_cords[i * 3 + 1] + scroll_y){
					hLine = link_cords[i * 3 + 2];
					link_ref = i;
					chl(i);
					break;
				}else if(i == num_links - 1){
					hLine = -1;
					chl(i);
					break;
				}
			}
		}
		/**
		 * Any other text gives plain.
		 */
		public int FontType(String temp){
			// Case-insensitive match; "bolditalic" adds both BOLD and ITALIC.
			int i = Font.PLAIN;
			if(temp.equalsIgnoreCase("bold")){
				i += Font.BOLD;
			}
			if(temp.equalsIgnoreCase("bolditalic")){
				i += Font.BOLD + Font.ITALIC;
			}
			if(temp.equalsIgnoreCase("italic")){
				i += Font.ITALIC;
			}
			return i;
		}
		public boolean mouseUp(Event e, int x, int y){
			// Scanning from the last entry down, the final assignment is the lowest index whose
			// stop point is still ahead; if none is, cur_dline keeps the 0 set by mouseDown.
			for(int i = num_descrips - 1; i > -1; i--){
				if(scroll_y > -line_coords[i]){
					cur_dline = i;
				}
			}
			mdown = false;
			// "-1" marks an entry without a URL; the link resolves against the page address and
			// opens in the target named by that entry's loadwhere, and a malformed URL is ignored.
			if(hLine != -1 && !(link_urls[link_ref].equals("-1"))){
				try{
					goURL = new URL(getDocumentBase(), link_urls[link_ref]);
					getAppletContext().showDocument(goURL,m_loadwhere[hLine]);
				}catch (MalformedURLException mURLe){

				}
			}
			return true;
		}
		public void ScrollIt(boolean auto){
			// Pauses only in automatic mode and only on an exact match, which the one-pixel steps
			// of run reach; the wait sleeps 1 ms at a time so a click via break_pause can end it.
			if(auto && scroll_y == -line_coords[cur_dline]){
				paused = true;
				if(m_delay[cur_dline] > 0){
					next_time = System.currentTimeMillis() + m_delay[cur_dline];
					while(System.currentTimeMillis() < next_time) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {}
						if(break_pause){
							break_pause = false;
							break;
						}
					}
				}
				paused = false;
				// Stays on the last entry instead of stepping past the array end.
				if(cur_dline != num_descrips -1) {
					cur_dline ++;
				}
			}

//Draw on screen:
			getGraphics().drawImage(off, 0, scroll_y, this);

//Restart Scroll:
			if(scroll_y < -off.getHeight(this)){
				// Once off has scrolled fully above the panel, it restarts just below it from the
				// first entry.
				scroll_y = d.height;
				cur_dline = 0;
			}
		}
		private void chl(int i){
			// Unhighlighting repaints the old entry in its own colour; highlighting repaints the
			// new one in m_def_hlcolor and shows that link's URL in the status bar.
			if(l_h != hLine){
//				Unhighlight last line:
				if(l_h != -1){
					HL(l_h, m_textcolor[l_h]);
					showStatus(m_sb_text);
				}

//				Highlight active line:
				if(hLine != -1){
					HL(hLine, m_def_hlcolor);
					showStatus(link_urls[i]);
				}
				if(paused){
					soff = 1;
				}
				else{
					soff = 0;
				}
				getGraphics().drawImage(off, 0, scroll_y + soff, this);
			}
			l_h = hLine;
		}
		public void run() {
			// Each cycle moves the image up one pixel unless the mouse is held, then sleeps
			// m_scroll_delay ms; ScrollIt may block here for a pause.
			while(true) {
				if(!first_run){
					showStatus(m_sb_text);
					first_run = true;
				}

				if(!mdown){
					scroll_y --;
					ScrollIt(true);
					mCheck();
				}
				try{
					Thread.sleep(m_scroll_delay);
				}catch (InterruptedException e) {}
			}
		}

///////////////////////////Convert Color//
	    public Color ConvertColor(String temp){
	    	int r = 0, g = 0, b = 0, i = 0;
	    	StringTokenizer st;
			temp = temp.trim();
			// "#" plus hex digits is read as a 24-bit RGB value, so "#FF0000" gives red; otherwise
			// "r,g,b" decimal is used.
			i = temp.indexOf("#");
			if(  i != -1 && !((i + 1) == temp.length())  ){
				return new Color(Integer.parseInt(temp.substring(i + 1), 16));
			}else{
				st = new StringTokenizer(temp, ",");
			}

			// More than three tokens gives black.
			if(st.countTokens() > 3){
				return Color.black;
			}

			while(st.hasMoreTokens()){
		    	r = Integer.parseInt(st.nextToken().trim());
		    	g = Integer.parseInt(st.nextToken().trim());
		    	b = Integer.parseInt(st.nextToken().trim());
			}
			// Components above 255 are clamped, so "300,0,0" gives (255,0,0).
			if(r > 255){
				r = 255;
			}
			if(g > 255){
				g = 255;
			}
			if(b > 255){
				b = 255;
			}
			return new Color(r, g, b);
	    }
///////////////////////////////Init///////

	    public void init() {
		String crstr = "Smooth Scroll Up II, (c) 1997, Samplesoft Labs, Unregistered";
		String param = "";
		d = size();
		int i = 0;
		scroll_y = d.height;

		param = getParameter("Notice");
		// If the Notice parameter does not match exactly, init returns with tag false and no
		// arrays built, and paint shows an error line.
		if(!(crstr.equals(param))){
			m_sb_text = "Incorrect Copyright Notice in 'Notice' tag";
			return;
		}else{
			tag = true;
		}

		param = getParameter("size");
		if(param != null){
			m_def_size = Integer.parseInt(param);
		}
		param = getParameter("extrasize");
		if(param != null){
			m_def_size_extra = Boolean.valueOf(param).booleanValue();
		}
		param = getParameter("fontface");
		if(param != null){
			m_def_fontface = param;
		}
		param = getParameter("loadwhere");
		if(param != null){
			m_def_loadwhere = param;
		}
		param = getParameter("textcolor");
		if(param != null){
			m_def_textcolor = ConvertColor(param);
		}
		param = getParameter("bgcolor");
		if(param != null){
			m_bgcolor = ConvertColor(param);
		}
		setBackground(m_bgcolor);
		param = getParameter("delay");
		if(param != null){
			m_def_delay = Integer.parseInt(param);
		}
		param = getParameter("scrolldelay");
		if(param != null){
			m_scroll_delay = Integer.parseInt(param);
		}
		param = getParameter("lrmargins");
		if(param != null){
			m_xoffset = Integer.parseInt(param);
		}
		param = getParameter("hlcolor");
		if(param != null){
			m_def_hlcolor = ConvertColor(param);
		}
		param = getParameter("centertext");
		if(param != null){
			m_def_centertext = Boolean.valueOf(param).booleanValue();
		}
		param = getParameter("onsbtext");
		if(param != null){
			m_sb_text = param;
		}
		param = getParameter("offsbtext");
		if(param != null){
			m_offsbtext = param;
		}
		param = getParameter("fontstyle");
		if(param != null){
			font_style = FontType(param);
		}

		// Counts desc0, desc1, ... up to the first missing index, so entries after a gap are
		// ignored.
		while(getParameter("desc" + i) != null){
			i++;
			num_descrips++;
		}

		m_size = new int[num_descrips];
		m_style = new int[num_descrips];
		m_delay = new int[num_descrips];
		m_textcolor = new Color[num_descrips];
		m_desc = new String[num_descrips];
		m_linkurl = new String[num_descrips];
		m_fontface = new String[num_descrips];
		m_centertext = new boolean[num_descrips];
		m_loadwhere = new String[num_descrips];
		m_size_pause = new int[num_descrips];
		m_size_extra = new boolean[num_descrips];
		line_coords = new int[num_descrips];
		re_draw = new int[num_descrips];

		for(i = 0; i < num_descrips; i++){
			param = getParameter("desc" + i);
			if(param != null){
				m_desc[i] = param;
			}else{
				m_desc[i] = " ";
			}
			param = getParameter("loadwhere" + i);
			if(param != null){
				m_loadwhere[i] = param;
			}else{
				m_loadwhere[i] = m_def_loadwhere;
			}
			param = getParameter("fontface" + i);
			if(param != null){
				m_fontface[i] = param;
			}else{
				m_fontface[i] = m_def_fontface;
			}
			param = getParameter("centertext" + i);
			if(param != null){
				m_centertext[i] = Boolean.valueOf(param).booleanValue();
			}else{
				m_centertext[i] = m_def_centertext;
			}
			param = getParameter("size" + i);
			if(param != null){
				m_size[i] = Integer.parseInt(param);
			}else{
				m_size[i] = m_def_size;
			}
			param = getParameter("delay" + i);
			if(param != null){
				m_delay[i] = Integer.parseInt(param);
			}else{
				m_delay[i] = m_def_delay;
			}
			param = getParameter("style" + i);
			if(param != null){
				m_style[i] = FontType(param);
			}else{
				m_style[i] = font_style;
			}
			param = getParameter("textcolor" + i);
			if(param != null){
				m_textcolor[i] = ConvertColor(param);
			}else{
				m_textcolor[i] = m_def_textcolor;
			}
			param = getParameter("desturl" + i);
			if(param != null){
				// num_links counts entries with a desturl and sizes link_cords; DrawScroll records
				// a link only when the URL is longer than three characters.
				num_links = num_links + 1;
				m_linkurl[i] = param;
			} else {
				m_linkurl[i] = "-1";
			}
			param = getParameter("sizepause" + i);
			if(param != null){
				m_size_pause[i] = Integer.parseInt(param);
			} else {
				m_size_pause[i] = 0;
			}
			param = getParameter("extrasize" + i);
			if(param != null){
				m_size_extra[i] = Boolean.valueOf(param).booleanValue();
			}else{
				m_size_extra[i] = m_def_size_extra;
			}
		}
		link_cords = new int[num_links * 3];
		link_urls = new String[num_links];

  		DrawScroll();
  		m_sb_text = "Samplesoft - Smooth Scroll Up II";
  		m_offsbtext = "Java by Samplesoft";
	    }

	    public void paint(Graphics g) {
//Paint Double Buffer so there is no flashing of the single HL:
			if(done_draw == true){
				g.drawImage(off, 0, scroll_y, this);
				g.setColor(m_bgcolor);
			}

		if(tag == false){
			g.drawString("Incorrect 'Notice' tag",5, 20);
		}
	    }

	    public void HL(int i, Color h_c){
	    	// Redraws entry i's wrapped lines from re_draw[i] using the same font, wrap width and
	    	// alignment as DrawScroll, so the new colour lands exactly on the old glyphs; NewLine
	    	// needs fm set first.
	    	int cur_y = re_draw[i];
			g_off.setFont(font = new Font(m_fontface[i], m_style[i], m_size[i]));
			fm = g_off.getFontMetrics(font);
			g_off.setColor(h_c);

			String multi_line[] = NewLine(m_desc[i], m_xoffset * 2);
			for(int l = 0; l < multi_line.length; l++) {
				cur_y += fm.getHeight();
				if(m_centertext[i]){
					 g_off.drawString(multi_line[l],( d.width - fm.stringWidth(multi_line[l]) ) / 2, cur_y);
				}else{
					g_off.drawString(multi_line[l], m_xoffset, cur_y);
				}
			}
		}

	    public void DrawScroll(){
			int cur_y = 0;
			String multi_line[] = null;
			int prev_y = 0;

			int link_coord_pos = 0;
			int p_start_y = 0;
			boolean got_p = false;
			int j = 0;
			// First pass measures and creates the buffer, second pass draws into it
		    do{
				cur_y = 0;
				for(int i = 0; i < num_descrips; i++){
				  if(j == 0){
					fm = getFontMetrics(font = new Font(m_fontface[i], m_style[i], m_size[i]));
					prev_y = cur_y;
					// sizepause 1 marks the start of a group; otherwise the group start follows
					// each entry, so a group is just one entry.
					if(m_size_pause[i] == 1){
						p_start_y = prev_y;
						got_p = true;
					}else if(got_p != true){
						p_start_y = prev_y;
					}
					multi_line = NewLine(m_desc[i], m_xoffset * 2);

					for(int l = 0; l < multi_line.length; l++){
		//				Position-> y_offset based on each string's font height:
	    				cur_y += fm.getHeight();
					}
					if(i == m_desc.length - 1){
						// Image height is the content plus the last font's descent plus 5 pixels.
						i_h = cur_y + fm.getDescent() + 5;
						off = createImage(d.width, i_h);
						g_off = off.getGraphics();
						g_off.setColor(m_bgcolor);
						g_off.fillRect(0, 0, d.width, i_h);
					} else {
						// sizepause 2 pads a group shorter than the panel: with height 100 and a
						// group from 20 to 60, cur_y becomes 60 + 60 + 1 = 121, or 161 with
						// extrasize adding the group height again.
						if((cur_y - p_start_y) < d.height && m_size_pause[i] == 2){
							if(m_size_extra[i]){
								cur_y = cur_y + (d.height - (cur_y - p_start_y)) + 1 + (cur_y - p_start_y);
							} else {
								cur_y = cur_y + (d.height - (cur_y - p_start_y)) + 1;
							}
							got_p = false;
						}
					}
				} else {
					g_off.setFont(font = new Font(m_fontface[i], m_style[i], m_size[i]));
					fm = g_off.getFontMetrics(font);
					prev_y = cur_y;
					if(m_size_pause[i] == 1){
						p_start_y = prev_y;
						got_p = true;
					}else if(got_p != true){
						p_start_y = prev_y;
					}
					// The stop point sits just below the entry's top: its start plus descent plus
					// 1.
					line_coords[i] = cur_y + fm.getDescent() + 1;
					re_draw[i] = cur_y;
					multi_line = NewLine(m_desc[i], m_xoffset * 2);

					for(int l = 0; l < multi_line.length; l++) {
	//				Position-> y_offset based on each string's font height:
		    			cur_y += fm.getHeight();
						g_off.setColor(m_textcolor[i]);
						if(m_centertext[i]){
							g_off.drawString(multi_line[l], (d.width - fm.stringWidth(multi_line[l])) / 2, cur_y);
						}else{
							g_off.drawString(multi_line[l], m_xoffset, cur_y);
						}
					}

					// The last entry's link band is extended by the descent so its bottom reaches
					// the lowest glyph pixels.
					if(m_linkurl[i].length() > 3) {

						if(i == m_desc.length - 1) {
							cur_y = cur_y + fm.getDescent();
						}

						link_cords[link_coord_pos * 3] = prev_y;
						link_cords[link_coord_pos * 3 + 1] = cur_y;
						link_cords[link_coord_pos * 3 + 2] = i;
						link_urls[link_coord_pos] = m_linkurl[i];
						link_coord_pos ++;
					}
					if(i != m_desc.length - 1){
						if((cur_y - p_start_y) < d.height && m_size_pause[i] == 2){
							if(m_size_extra[i]){
								cur_y = cur_y + (d.height - (cur_y - p_start_y)) + 1 + (cur_y - p_start_y);
							} else {
								cur_y = cur_y + (d.height - (cur_y - p_start_y)) + 1;
							}
							got_p = false;
						}
					}
				}
			}
		}while(++j < 2);
		done_draw = true;
	}
/**
 * Greedy word wrap: each piece runs from the previous space to the next one, and a line breaks
 * before the piece that makes the width reach d.width minus margins. With limit 90 and pieces of
 * 40, 45 and 45, this gives two lines: the first two words, then the last. Text without spaces
 * stays on one line whatever its width, and fm must already hold the entry's font.
 */
public String[] NewLine(String temp, int margins) {
	int cur_width = 0;
    int i = 0, next_i = 0, last_i = 0;
	Vector v_lines = new Vector();
	String lines[];
	int line_start = 0;
	int tw = 0;
	boolean first_run = true;

	while(true) {
		i = temp.indexOf(' ', next_i);
		if(i != -1) {
			first_run = false;
			tw = fm.stringWidth( temp.substring(last_i, i) );
			cur_width += tw;

			if(cur_width >= (d.width - margins)) {
				v_lines.addElement(CheckSPart( temp.substring(line_start, last_i) ));
				// The new line starts at the piece that overflowed, and its width starts at that
				// piece's width.
				line_start = last_i;
				cur_width = tw;
			}
			next_i = (i + 1);
			last_i = i;
        } else if(first_run) {
			v_lines.addElement(CheckSPart(temp));
			break;
		} else {
			tw = fm.stringWidth(temp.substring(last_i));
			cur_width += tw;
			if(cur_width >= (d.width - margins)) {
				v_lines.addElement(CheckSPart(temp.substring(line_start, last_i)));
				v_lines.addElement(CheckSPart(temp.substring(last_i)));
			} else {
			    if(line_start <= last_i) {
					v_lines.addElement(CheckSPart(temp.substring(line_start)));
				}
			}
			break;
		}
	}
	lines = new String[v_lines.size()];
	v_lines.copyInto(lines);
	return lines;
    }

}
