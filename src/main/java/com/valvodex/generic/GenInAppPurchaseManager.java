/*
 * Sets the purchased flag on stored volumes that the store reports as owned, and turns a volume
 * XML file into puzzle entries. synchronizeCatalog reads the shared family, so GenVolumesManager
 * must be open before it runs. volumeParser fills only the in-memory volume, and nothing reaches
 * the database until Family.updateVolume is called with that volume.
 */
package com.valvodex.generic;

import com.valvodex.billing.AppStoreBilling;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Keeps the volumes' purchased state in step with the app store.
 */
public class GenInAppPurchaseManager {

    /** The save of a puzzle that has not been played yet. */
    public static final String NEW_SAVE = "<save solved=\"false\"/>";

    /**
     * Created eagerly when the class loads; the manager holds no state of its own.
     */
    private static final GenInAppPurchaseManager sharedManager = new GenInAppPurchaseManager();

    public static GenInAppPurchaseManager getSharedManager() {
        return sharedManager;
    }

    /**
     * Marks every stored volume that the app store says is owned as purchased. Product ids are
     * volume ids.
     */
    public void synchronizeCatalog() {
        GenVolumesManager.Family family = GenVolumesManager.getSharedManager().getFamily();
        // An owned id with no stored volume is skipped. A volume already marked purchased is not
        // rewritten, so repeating the sync writes nothing.
        for (String productId : AppStoreBilling.getOwnedProducts()) {
            GenVolumesManager.Volume volume = family.getVolumeWithId(productId);
            if (volume != null && !volume.getIsPurchased()) {
                volume.setIsPurchased(true);
                // updateVolume rewrites the volume row and deletes and reinserts all of its
                // puzzles in one transaction.
                family.updateVolume(volume);
            }
        }
    }

    /**
     * Adds every puzzle element of a volume file to the volume, each as its own puzzle document
     * with a new save.
     */
    public static void volumeParser(InputStream input, GenVolumesManager.Volume volume) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        // Only puzzle elements that are direct children of the root volume element match.
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate("/volume/puzzle", document, XPathConstants.NODESET);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without this, each puzzle string would begin with its own XML declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            StringWriter puzzleXml = new StringWriter();
            // The puzzle text is this element serialized on its own, with its attributes and
            // children.
            transformer.transform(new DOMSource(element), new StreamResult(puzzleXml));
            // getAttribute gives an empty string for a missing attribute. Puzzles are appended
            // after any already in the list, in document order.
            volume.getPuzzles().add(new GenVolumesManager.Puzzle(element.getAttribute("variant"),
                    element.getAttribute("size"), element.getAttribute("difficulty"),
                    puzzleXml.toString(), NEW_SAVE));
        }
    }
}
