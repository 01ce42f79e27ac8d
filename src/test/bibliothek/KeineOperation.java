/** Steht in der Liste, ist aber keine vips.model.Operation. */
public class KeineOperation {
}
