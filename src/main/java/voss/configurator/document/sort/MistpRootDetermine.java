/*
 * Orders a node group's switches so that those which are root for a given MISTP instance come
 * first. sort reaches each node through the context, requires MISTP mode, records the root flag on
 * each NodeBlock and then sorts with this class as comparator. check validates the instanceId
 * argument and each node's device against Catalyst6500SortLimitation.
 */
package voss.configurator.document.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.devicestatus.Catalyst6500TelnetUtil;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.Node;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.NodeGroup;
import voss.configurator.server.NodeBlockContext;

public class MistpRootDetermine implements NodeBlockSorter, Comparator<NodeBlock> {

    private static final long serialVersionUID = 1L;

    public List<NodeBlock> sort(List<NodeBlock> list, Map<String, String> arg, NodeBlockContext context) throws CommandContextException {
        // The caller's list is copied and keeps its order, but the NodeBlock objects themselves
        // receive their root flag.
        List<NodeBlock> sortList = new ArrayList<NodeBlock>(list);

        Catalyst6500TelnetUtil telnetUtil = new Catalyst6500TelnetUtil();
        try {
            for (NodeBlock nodeBlock : sortList) {
                context.setCurrentNodeBlock(nodeBlock);
                TelnetPrompt prompt = context.getPrompt();
                String mode = telnetUtil.getStpMode(prompt);
                if (!mode.equals("MISTP")) {
                    throw new IllegalStateException("STPモードがMISTPではありません");
                }
                boolean root = telnetUtil.isMistpRoot(prompt, arg.get("instanceId"));
                nodeBlock.setRootSwitch(root);
            }
        } catch (Throwable t) {
            // Catching Throwable also turns the IllegalStateException for a non-MISTP node into a
            // CommandContextException, so one such node aborts the whole sort.
            throw new CommandContextException("ソート情報取得失敗\n" + t.toString(), t);
        }

        int rootSwitchCount = 0;
        for (NodeBlock nodeBlock : sortList) {
            if (nodeBlock.isRootSwitch()) {
                rootSwitchCount++;
            }
        }
        // An empty input list also ends here, since no node can be counted as root.
        if (rootSwitchCount == 0) {
            throw new CommandContextException("ソート対象ノードにルートスイッチがありません");
        }

        // Collections.sort is stable, so [A, B(root), C, D(root)] becomes [B, D, A, C]: roots keep
        // their relative order, and so do the rest.
        Collections.sort(sortList, this);
        return sortList;
    }

    /**
     * Ranks only by the root flag: a root sorts before a non-root, and any two of the same kind
     * compare equal.
     */
    public int compare(NodeBlock node1, NodeBlock node2) {
        if (node1.isRootSwitch()) {
            return (node2.isRootSwitch()) ? 0 : -1;
        }
        return (node2.isRootSwitch()) ? 1 : 0;
    }

    public void check(NodeGroup group, IpinfraDataStore ds) throws DocumentException {

        StringBuffer error = new StringBuffer();

        Map<String, String> args = group.getArguments();
        if (!args.containsKey("instanceId") || args.get("instanceId").length() == 0) {
            error.append("MISTPインスタンスIDが指定されていません。\n");
        }

        List<NodeBlock> nodeBlocks = group.getNodeBlocks();
        Catalyst6500SortLimitation limitation = new Catalyst6500SortLimitation();
        for (NodeBlock nodeBlock : nodeBlocks) {

            Node node = nodeBlock.getNode(ds);
            DeviceIdentifier device = node.getDeviceIdentifier();
            try {
                limitation.checkDevice(device);
            } catch (DocumentException e) {
                // Device problems do not stop the loop, so one message reports every unsupported
                // node in the group, each followed by the details from checkDevice.
                error.append(node.getName() + "はソート対象ノードに指定できません。\n");
                error.append(e.getMessage());
            }
        }

        if (error.length() > 0) {
            error.insert(0, "ノードグループ" + group.getGroupNumber() + " チェックNG\n");
            throw new DocumentException(error.toString());
        }
    }
}
