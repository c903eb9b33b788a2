// The served octree quantizer, set up for 256 colours by its constructor, made a Quant.
public class OctTreeQuantizer extends com.jhlabs.image.OctTreeQuantizer implements Quant {
}
