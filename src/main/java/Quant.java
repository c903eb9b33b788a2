public interface Quant {
	void setup(int max_colors);
	void addPixels(int[] pixels, int w, int h);
	int[] buildColorTable();
	int getIndexForColor(int color);
}
